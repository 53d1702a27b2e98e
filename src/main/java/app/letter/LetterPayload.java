/*
 * Holds transport bytes together with a flag saying whether they were gzip-compressed.
 */
package app.letter;

/**
 * 用于实现传输的数据的一个类
 */
public final class LetterPayload {
    private final boolean gzipped;//是否经过了 gzip 压缩
    private final byte[] data;//用于传输的数据

    public LetterPayload(boolean gzipped, byte[] data) {//可以直接进行封装,提供一个构造方法
        this.gzipped = gzipped;
        // The array reference is stored without copying.
        this.data = data;
    }

    public boolean isGzipped() {
        return this.gzipped;
    }

    public byte[] getData() {
        return this.data;
    }
}

package app.letter;

/**
 * 用于实现传输的数据的一个类
 */
public final class LetterPayload {
    private final boolean encrypted;//是否经过了 gzip 压缩
    private final byte[] data;//用于传输的数据

    public LetterPayload(boolean encrypted, byte[] data) {//可以直接进行封装,提供一个构造方法
        this.encrypted = encrypted;
        this.data = data;
    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    public byte[] getData() {
        return this.data;
    }
}

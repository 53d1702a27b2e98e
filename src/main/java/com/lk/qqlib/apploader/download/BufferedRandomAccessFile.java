/*
 * Wraps RandomAccessFile with one in-memory window, so small reads and writes reach the disk
 * mostly when the window moves or is flushed. The window starts on a 64 KiB boundary and spans the
 * buffer's length. pointer is the position callers see, while fileOffset tracks where the
 * underlying file really is, so a real seek is skipped when they already match. Reads and writes
 * that run past the window call seek, which flushes pending bytes, loads the aligned window
 * holding the position and then moves pointer. close must run for the last buffered writes to
 * reach the file.
 */
package com.lk.qqlib.apploader.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile {
    private byte buffer[];
    private long bufferStart;
    private long bufferEnd;
    /**
     * Highest position the window may grow to while appending: 65536 at start, then bufferStart
     * plus the buffer length after each reload.
     */
    private long bufferLimit;
    private long pointer;
    private long fileOffset;
    private boolean eof;
    private boolean dirty;

    public BufferedRandomAccessFile(String name, String mode)
            throws IOException {
        this(name, mode, 0);
    }

    /**
     * Reads until the buffer is full or the file ends, so a short read from the stream doesn't end
     * the fill early; a partial fill sets eof and pads the rest with -1 bytes.
     */
    private int fillBuffer() throws IOException {
        int cnt = 0;
        int rem = buffer.length;
        while (rem > 0) {
            int n = super.read(buffer, cnt, rem);
            if (n < 0) {
                break;
            }
            cnt += n;
            rem -= n;
        }
        eof = cnt < buffer.length;
        fileOffset += cnt;
        if (eof) {
            Arrays.fill(buffer, cnt, buffer.length, (byte) -1);
        }
        return cnt;
    }

    /**
     * Writes everything from the window's start up to pointer, not just the changed bytes.
     */
    private void flushBuffer() throws IOException {
        if (dirty) {
            if (fileOffset != bufferStart) {
                super.seek(bufferStart);
            }
            int len = (int) (pointer - bufferStart);
            super.write(buffer, 0, len);
            fileOffset = pointer;
            dirty = false;
        }
    }

    private void initBuffer(int size) {
        dirty = false;
        pointer = 0;
        bufferEnd = 0;
        bufferStart = 0;
        // The buffer is never smaller than 64 KiB; the two-argument constructor passes 0 and gets
        // 65536 bytes.
        buffer = size > 65536 ? new byte[size] : new byte[65536];
        bufferLimit = 65536;
        eof = false;
        fileOffset = 0;
    }

    private int writeToBuffer(byte[] b, int off, int len) throws IOException {
        // Appending at end of file with room left needs no reload, so the writable range widens to
        // bufferLimit; in every other case seek moves the window so pointer lies inside it.
        if (pointer < bufferEnd || (!eof) || bufferEnd >= bufferLimit) {
            seek(pointer);
            if (pointer == bufferEnd) bufferEnd = bufferLimit;
        } else {
            bufferEnd = bufferLimit;
        }
        int bytesToWrite;
        bytesToWrite = (int) Math.min(len, bufferEnd - pointer);
        final int bufferOffset = (int) (pointer - bufferStart);
        System.arraycopy(b, off, buffer, bufferOffset,
                bytesToWrite);
        pointer += bytesToWrite;
        return bytesToWrite;
    }

    @Override
    public void close() throws IOException {
        flush();
        buffer = null;
        super.close();
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    @Override
    public long getFilePointer() {
        return pointer;
    }

    @Override
    public long length() throws IOException {
        // Bytes written past the old end may still sit only in the buffer, so the logical position
        // counts too.
        return Math.max(pointer, super.length());
    }

    @Override
    public int read() throws IOException {
        if (pointer >= bufferEnd) {
            if (eof) {
                return -1;
            }
            seek(pointer);
            // A refill that yields nothing at or beyond pointer means the file has ended.
            if (pointer == bufferEnd) {
                return -1;
            }
        }
        final int b = buffer[(int) (pointer++ - bufferStart)] & 0xFF;
        return b;
    }

    @Override
    public void seek(long pos) throws IOException {
        if (pos >= bufferEnd || pos < bufferStart) {
            flushBuffer();
            // Aligns down to a 64 KiB boundary; e.g. pos 70000 gives bufferStart 65536, with
            // pointer 4464 bytes into the window.
            bufferStart = pos & ~0xFFFF;
            bufferLimit = buffer.length + bufferStart;
            if (fileOffset != bufferStart) {
                super.seek(bufferStart);
                fileOffset = bufferStart;
            }
            final int n = fillBuffer();
            bufferEnd = bufferStart + n;
        } else {
            // Moving backward inside the window flushes first, because flushBuffer writes only up
            // to pointer and bytes past the new position would otherwise not be saved.
            if (pos < pointer) {
                flushBuffer();
            }
        }
        pointer = pos;
    }

    @Override
    public void write(int b) throws IOException {
        if (pointer >= bufferEnd) {
            // At end of file with room in the buffer, the valid range grows by one byte instead of
            // reloading.
            if (eof && bufferEnd < bufferLimit) {
                bufferEnd++;
            } else {
                seek(pointer);
                if (pointer == bufferEnd) bufferEnd++;
            }
        }
        buffer[(int) (pointer++ - bufferStart)] = (byte) b;
        dirty = true;
    }

    public BufferedRandomAccessFile(String name, String mode, int bufsize)
            throws FileNotFoundException {
        super(name, mode);
        initBuffer(bufsize);
    }

    @Override
    public int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        if (pointer >= bufferEnd) {
            if (eof) {
                return -1;
            }
            seek(pointer);
            if (pointer == bufferEnd) {
                return -1;
            }
        }
        // Returns at most what the window holds past pointer, so one call may give fewer than len
        // bytes.
        final int bytesToRead = (int) Math.min(len, bufferEnd - pointer);
        final int bufferOffset = (int) (pointer - bufferStart);
        System.arraycopy(buffer, bufferOffset, b, off,
                bytesToRead);
        pointer += bytesToRead;
        return bytesToRead;
    }

    @Override
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        // Loops because each writeToBuffer call stops at the window's end, and the next call
        // reloads the window.
        while (len > 0) {
            int n = writeToBuffer(b, off, len);
            off += n;
            len -= n;
            dirty = true;
        }
    }
}

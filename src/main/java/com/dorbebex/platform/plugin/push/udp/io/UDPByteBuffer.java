/*
 * A growable byte buffer that writes and reads UDP message fields in one fixed layout. An instance
 * is either built empty for writing or built from received bytes for reading. Write methods append
 * at length, and toArray returns the bytes written so far. Read methods move position forward and
 * throw BufferUnderflowException rather than read past length. Fields must be read in the same
 * order they were written.
 */
package com.dorbebex.platform.plugin.push.udp.io;

import java.nio.BufferUnderflowException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * UDP消息的字节格式：
 * byte = 1字节；long = 8字节大端；UTF = 2字节无符号长度 + UTF-8字节
 */
public class UDPByteBuffer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private byte[] data;
    private int length;//已有字节数
    private int position;//读取位置

    /**
     * 用于写入的空缓存
     */
    public UDPByteBuffer() {
        data = new byte[64];
    }

    /**
     * 用于读取收到的数据
     */
    public UDPByteBuffer(byte[] data, int offset, int length) {
        // The received range is copied, so later changes to the caller's array do not affect
        // reads; position starts at 0.
        this.data = Arrays.copyOfRange(data, offset, offset + length);
        this.length = length;
    }

    public void writeUDPByte(int value) {
        ensure(1);
        // Only the low 8 bits are kept, so 300 is written as 44.
        data[length++] = (byte) value;
    }

    public void writeUDPLong(long value) {
        ensure(8);
        for (int shift = 56; shift >= 0; shift -= 8) {
            // Most significant byte first: 0x0102 is written as six zero bytes followed by 01 02.
            data[length++] = (byte) (value >>> shift);
        }
    }

    public void writeUDPUTF(String value) {
        // Null is written like the empty string, as a zero length with no bytes, so it reads back
        // as "" and not as null.
        byte[] bytes = (value == null ? "" : value).getBytes(UTF8);
        // The two length bytes limit the encoded string to 65535 bytes.
        if (bytes.length > 0xFFFF) {
            throw new IllegalArgumentException("UTF string too long: " + bytes.length);
        }
        ensure(2 + bytes.length);
        data[length++] = (byte) (bytes.length >>> 8);
        data[length++] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    /**
     * 读一个字节，作无符号数
     */
    public int readUDPNumber() {
        need(1);
        // Masking with 0xFF gives a value from 0 to 255, so a stored 0xFF reads as 255, not -1.
        return data[position++] & 0xFF;
    }

    public long readUDPLong() {
        need(8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }

    public String readUDPUTF() {
        need(2);
        // The length is read without moving position, so a buffer that is too short throws before
        // anything is consumed.
        int size = ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
        need(2 + size);
        String value = new String(data, position + 2, size, UTF8);
        position += 2 + size;
        return value;
    }

    public byte[] toArray() {
        return Arrays.copyOf(data, length);
    }

    private void ensure(int size) {
        if (length + size > data.length) {
            // Capacity at least doubles, or grows to the exact need when that is larger. Example:
            // a 200-byte string written into an empty 64-byte buffer needs 202 bytes, and max(128,
            // 202) grows the buffer to 202.
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + size));
        }
    }

    private void need(int size) {
        if (position + size > length) {
            throw new BufferUnderflowException();
        }
    }
}

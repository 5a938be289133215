package com.bribevex.io;

import com.bribevex.Configuration;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * A byte array with a read/write position. Multi-byte values are big-endian
 * unless named otherwise: {@code LE} reads the low byte first, and an
 * {@code A} value carries its low byte offset by 128.
 */
public final class Buffer {

    public byte[] payload;
    public int currentPosition;

    public Buffer(byte[] payload) {
        this.payload = payload;
    }

    public void writeByte(int value) {
        // Keeps the low 8 bits: 300 writes 44.
        payload[currentPosition++] = (byte) value;
    }

    public void writeInt(int value) {
        // Big-endian: 0x12345678 writes 12 34 56 78.
        writeByte(value >> 24);
        writeByte(value >> 16);
        writeByte(value >> 8);
        writeByte(value);
    }

    /** ISO-8859-1 text ended by a byte 10. */
    public void writeString(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Only each char's low byte is written. A char 10 in the text ends the string early
            // when it is read back.
            writeByte(text.charAt(i));
        }
        writeByte(10);
    }

    /**
     * Encrypts what has been written so far with the login key, and rewrites
     * it as one length byte followed by the encrypted bytes.
     */
    public void encryptRSAContent() {
        // Only the bytes written so far are encrypted.
        byte[] plain = new byte[currentPosition];
        System.arraycopy(payload, 0, plain, 0, currentPosition);
        // BigInteger reads the bytes as a signed two's-complement number. toByteArray may add a
        // leading zero byte, so the result can be one byte longer than the modulus.
        byte[] encrypted = new BigInteger(plain)
            .modPow(Configuration.RSA_EXPONENT, Configuration.RSA_MODULUS).toByteArray();
        // Rewritten in place from 0, so the array needs room for the length byte plus the
        // encrypted bytes.
        currentPosition = 0;
        // The length goes out as one byte, so only its low 8 bits are kept.
        writeByte(encrypted.length);
        for (byte b : encrypted) {
            writeByte(b);
        }
    }

    public int readUnsignedByte() {
        return payload[currentPosition++] & 0xff;
    }

    public byte readSignedByte() {
        return payload[currentPosition++];
    }

    public int readUShort() {
        // Advances first, then reads the two bytes behind the position.
        currentPosition += 2;
        return (payload[currentPosition - 2] & 0xff) << 8 | payload[currentPosition - 1] & 0xff;
    }

    public int readShort() {
        // Sign-extends: 0xFFFE gives -2.
        return (short) readUShort();
    }

    public int readUShortA() {
        currentPosition += 2;
        // Subtraction binds tighter than &, so the low byte is (b - 128) & 0xff: a stored 0x05
        // gives 0x85, and 0x80 gives 0.
        return (payload[currentPosition - 2] & 0xff) << 8 | payload[currentPosition - 1] - 128 & 0xff;
    }

    public int readLEUShort() {
        currentPosition += 2;
        // Low byte first: bytes 34 12 give 0x1234.
        return (payload[currentPosition - 1] & 0xff) << 8 | payload[currentPosition - 2] & 0xff;
    }

    public int readLEShort() {
        return (short) readLEUShort();
    }

    public int readLEUShortA() {
        currentPosition += 2;
        return (payload[currentPosition - 1] & 0xff) << 8 | payload[currentPosition - 2] - 128 & 0xff;
    }

    public int readInt() {
        // The high half is read first. A high half of 0x8000 or more makes the result negative, so
        // 0xFFFFFFFF gives -1.
        return readUShort() << 16 | readUShort();
    }

    /** Middle-endian: the high 16 bits first, each half low byte first. */
    public int readMEInt() {
        // Bytes 34 12 78 56 give 0x12345678.
        return readLEUShort() << 16 | readLEUShort();
    }

    public long readLong() {
        // The masks stop the low int's sign from filling the high 32 bits. The high int is read
        // first.
        return (readInt() & 0xffffffffL) << 32 | readInt() & 0xffffffffL;
    }

    /** Text up to the next byte 10. */
    public String readString() {
        int start = currentPosition;
        // Without a byte 10 before the end, this throws ArrayIndexOutOfBoundsException.
        while (payload[currentPosition++] != 10) {
        }
        // The terminator is consumed but left out of the string.
        return new String(payload, start, currentPosition - start - 1, StandardCharsets.ISO_8859_1);
    }
}

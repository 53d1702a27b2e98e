/*
 * Converts between raw bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. A static initializer fills two lookup tables once: encodeTable maps a 6-bit
 * value to its character, and decodeTable maps an ASCII code to its 6-bit value or -1. encode
 * packs each 3 bytes into 4 characters and pads a final 1- or 2-byte group. decode strips
 * whitespace in place, requires a multiple of 4 characters, decodes every full group and then
 * treats the last group's padding separately. Both return null for null input, and decode also
 * returns null for malformed text.
 */
package app.crypto.util;

/**
 * Base64
 */
public final class Base64 {

    //解码表 将ASCII字符转换成对应的六位值，非法字符为-1
    private static final byte[] decodeTable = new byte[128];
    //编码表示 和解码表相反，将二进制的六位，编码成ASCII相应的字符
    private static final char[] encodeTable = new char[64];

    static {

        int count;
        int char_count;

        for (count = 0; count < 128; count++) {
            // Every ASCII code starts as -1, so any character not set below, including '=' and
            // whitespace, is rejected by isBase64Char.
            decodeTable[count] = (byte) -1;
        }

        /**
         * Get the decode index for 'A' through 'Z'
         */
        for (count = 'Z'; count >= 'A'; count--) {
            // 'A' maps to 0 and 'Z' to 25; lowercase continues at 26 and digits at 52, so the
            // decode values cover 0..63 with no gaps.
            decodeTable[count] = (byte) (count - 'A');
        }

        /**
         * Get the decode index for 'a' through 'z'
         */
        for (count = 'z'; count >= 'a'; count--) {
            decodeTable[count] = (byte) (count - 'a' + 26);
        }

        /**
         * Get the decode index for '0' through '9'
         */
        for (count = '9'; count >= '0'; count--) {
            decodeTable[count] = (byte) (count - '0' + 52);
        }

        // Get the decode index for '+' and '/'
        decodeTable['+'] = (byte) 62;
        decodeTable['/'] = (byte) 63;

        // Get the encode array
        for (count = 0; count <= 25; count++) {
            // encodeTable is the inverse of decodeTable: 0..25 give 'A'..'Z', 26..51 give
            // 'a'..'z', 52..61 give '0'..'9', 62 gives '+' and 63 gives '/'.
            encodeTable[count] = (char) ('A' + count);
        }

        // Get the encode array
        for (count = 26, char_count = 0; count <= 51; count++, char_count++) {
            encodeTable[count] = (char) ('a' + char_count);
        }

        // Get the encode array
        for (count = 52, char_count = 0; count <= 61; count++, char_count++) {
            encodeTable[count] = (char) ('0' + char_count);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';

    }

    /**
     * 去掉数据中的空白字符
     *
     * @param data char[]
     * @return 清洗干净的数据长度
     */
    private static int removeWhitespace(char[] data) {
        // Null gives length 0. Otherwise non-whitespace chars are shifted left in place and the
        // new length is returned; chars past that length are stale and callers must ignore them.
        if (data == null) {
            return 0;
        }

        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                // The copy is skipped while no whitespace has been seen yet, because source and
                // target are then the same slot.
                if (newSize != i) {
                    data[newSize] = data[i];
                }
                newSize++;
            }
        }
        return newSize;
    }

    /**
     * 将明文编码成base64
     * 正常情况下是将三个字节的数据转换成四个字节（6bit）的字符。但因为有一些数据是不足三个字节，所以需要补位
     *
     * @param data 待编码的字节数组
     * @return 经过base64编码过的字符串
     */
    public static String encode(byte[] data) {
        int char_count = 0;
        int leftover;

        if (data == null) {
            return null;
        }

        // leftover is the bit count of the final partial 3-byte group: 0, 8 (one extra byte) or 16
        // (two extra bytes). For 4 bytes, 32 % 24 = 8, so the output is one full group plus one
        // padded group, 8 chars.
        if ((leftover = (data.length * 8) % 24) != 0) {

            //需要的临时数组
            char[] values = new char[((data.length * 8) / 24 + 1) * 4];
            /**
             *
             * curIdx 第（curIdx*3 + 1）到第（curIdx*3 + 3）个字节
             */
            for (int curIdx = 0; curIdx < ((data.length * 8) / 24); curIdx++) {

                // Get the first byte data.
                byte curByte = data[curIdx * 3];
                byte secondByte = data[curIdx * 3 + 1];
                byte thirdByte = data[curIdx * 3 + 2];

                /**
                 * character [curIdx * 4 + 1] 第一个字节的高六位，不足的用0补齐
                 * character [curIdx * 4 + 2] 第一个字节的低两位和第二个字节的高四位
                 * character [curIdx * 4 + 3] 第二个字节的低四位和第三个字节的高2位
                 * character [curIdx * 4 + 4] 第三个字节六位
                 */
                byte firstChar = (byte) (curByte >> 2);
                // Java's >> on a negative byte fills the top bits with 1s, and XOR with 0xC0
                // clears those two bits so the index stays in 0..63. For 0xFF, -1 >> 2 is still
                // 0xFF, and 0xFF ^ 0xC0 = 0x3F = 63.
                if ((curByte & 128) != 0) {
                    firstChar = (byte) (firstChar ^ 0xC0);
                }

                byte secondHigh = (byte) (secondByte >> 4);
                // Same sign fix for a 4-bit shift: 0x9A >> 4 gives 0xF9, and XOR with 0xF0 leaves
                // 0x09.
                if ((secondByte & 128) != 0) {
                    secondHigh = (byte) (secondHigh ^ 0xF0);
                }
                // The first byte's low 2 bits move to bits 4–5 and are joined with the second
                // byte's high 4 bits.
                byte secondChar = (byte) ((curByte & 0x03) << 4 | secondHigh);

                byte thirdHigh = (byte) (thirdByte >> 6);
                if ((thirdByte & 128) != 0) {
                    thirdHigh = (byte) (thirdHigh ^ 0xFC);
                }
                byte thirdChar = (byte) ((secondByte & 0x0F) << 2 | thirdHigh);

                byte fourthChar = (byte) (thirdByte & 0x3F);

                values[char_count++] = encodeTable[firstChar];
                values[char_count++] = encodeTable[secondChar];
                values[char_count++] = encodeTable[thirdChar];
                values[char_count++] = encodeTable[fourthChar];
            }

            // One byte is left over, so its 8 bits become two characters (6 bits, then 2 bits
            // followed by four zero bits) and '=='. For 'M' (0x4D) the values are 19 and 1 << 4 =
            // 16, giving "TQ==".
            if (leftover == 8) {

                // (data.length * 8) / 24 * 3 is the index of the first byte after the last full
                // group.
                byte curByte = data[(data.length * 8) / 24 * 3];
                byte leftoverBits = (byte) (curByte & 0x03);

                byte bits = (byte) (curByte >> 2);
                if ((curByte & 128) != 0) {
                    bits = (byte) (bits ^ 0xC0);
                }

                values[char_count++] = encodeTable[bits];
                values[char_count++] = encodeTable[leftoverBits << 4];
                values[char_count++] = '=';
                values[char_count++] = '=';
            } else if (leftover == 16) {
                byte leftoverBits;
                byte curByte = data[(data.length * 8) / 24 * 3];
                byte leftoverChars = (byte) (curByte & 0x03);

                byte bits = (byte) (curByte >> 2);
                if ((curByte & 128) != 0) {
                    bits = (byte) (bits ^ 0xC0);
                }

                // Get the second byte
                curByte = data[(data.length * 8) / 24 * 3 + 1];
                leftoverBits = (byte) (curByte & 0x0F);

                // lefoverChars keeps the first byte's low 2 bits in bits 4–5 before leftoverChars
                // is reused for the second byte's high nibble; the two are then ORed.
                byte lefoverChars = (byte) (leftoverChars << 4);

                leftoverChars = (byte) (curByte >> 4);
                if ((curByte & 128) != 0) {
                    leftoverChars = (byte) (leftoverChars ^ 0xF0);
                }
                leftoverChars = (byte) (lefoverChars | leftoverChars);

                values[char_count++] = encodeTable[bits];
                values[char_count++] = encodeTable[leftoverChars];
                values[char_count++] = encodeTable[leftoverBits << 2];
                values[char_count++] = '=';
            }

            return new String(values);
        } else {

            // The input length is a multiple of 3 here, so exactly length / 3 * 4 chars are
            // produced, and an empty array yields an empty string.
            char[] val = new char[(data.length * 8) / 24 * 4];

            for (int count = 0; count < (data.length / 3); count++) {

                byte b1 = data[count * 3];
                byte b2 = data[count * 3 + 1];
                byte b3 = data[count * 3 + 2];

                byte l1 = (byte) (b1 & 0x03);
                byte l2 = (byte) (b2 & 0x0F);
                byte l3 = (byte) (b3 & 0x3F);

                byte c1 = (byte) (b1 >> 2);
                if ((b1 & 128) != 0) {
                    c1 = (byte) (c1 ^ 0xC0);
                }
                byte c2 = (byte) (b2 >> 4);
                if ((b2 & 128) != 0) {
                    c2 = (byte) (c2 ^ 0xF0);
                }
                byte c3 = (byte) (b3 >> 6);
                if ((b3 & 128) != 0) {
                    c3 = (byte) (c3 ^ 0xFC);
                }

                val[char_count++] = encodeTable[c1];
                // l1 << 4 | c2 forms the second 6-bit value; the masks and sign fixes above keep
                // every index within 0..63.
                val[char_count++] = encodeTable[l1 << 4 | c2];
                val[char_count++] = encodeTable[l2 << 2 | c3];
                val[char_count++] = encodeTable[l3];
            }

            return new String(val);
        }
    }

    /**
     * Decodes a String containing characters in the Base64 alphabet.
     *
     * @param encodedStr String containing Base64 characters. Whitespace is skipped; any other
     *                   character outside the Base64 alphabet makes the result null.
     * @return byte array containing decoded data, or null if the input is invalid.
     */
    public static byte[] decode(String encodedStr) {

        if (encodedStr == null) {
            return null;
        }

        char[] encoded = encodedStr.toCharArray();
        // Whitespace is compacted out before the length check, so line breaks inside the text do
        // not count toward the multiple-of-4 rule.
        int encodedSize = removeWhitespace(encoded);

        if (encodedSize % 4 != 0) {
            return null;
        }

        int dataSize = encodedSize / 4;
        // Empty or all-whitespace input decodes to an empty array rather than null.
        if (dataSize == 0) {
            return new byte[]{};
        }

        // Sized for full groups only; when the last group is padded, a shorter copy is returned
        // instead.
        byte[] val = new byte[dataSize * 3];

        int index = 0;
        int count;

        // Every group but the last is decoded here. A '=' in any of them fails isBase64Char and
        // returns null.
        for (count = 0; count < dataSize - 1; count++) {

            /**
             * 每组四个字符
             */
            char value1 = encoded[index++];
            if (!isBase64Char(value1)) {
                return null;
            }
            char value2 = encoded[index++];
            if (!isBase64Char(value2)) {
                return null;
            }
            char value3 = encoded[index++];
            if (!isBase64Char(value3)) {
                return null;
            }
            char value4 = encoded[index++];
            if (!isBase64Char(value4)) {
                return null;
            }

            byte v1 = decodeTable[value1];
            byte v2 = decodeTable[value2];
            byte v3 = decodeTable[value3];
            byte v4 = decodeTable[value4];

            /**
             * 四个六位值合成三个字节
             */
            val[count * 3] = (byte) ((v1 << 2) | (v2 >> 4));
            // Each decoded value is in 0..63, so the shifts need no sign handling. v2's low nibble
            // and v3's top 4 bits form the middle byte.
            val[count * 3 + 1] = (byte) (((v2 & 0xf) << 4) | ((v3 >> 2) & 0xf));
            // The cast keeps only the low 8 bits, which drops v3's top bits because they already
            // went into the previous byte.
            val[count * 3 + 2] = (byte) ((v3 << 6) | v4);
        }

        // this is for dealing with the input data that get padded
        // with '=' to make the data size a multiple of 3.
        char value1 = encoded[index++];
        // The first two chars of the final group must be real Base64 chars, because even a single
        // byte needs 12 bits of them.
        if (!isBase64Char(value1)) {
            return null;
        }
        char value2 = encoded[index++];
        if (!isBase64Char(value2)) {
            return null;
        }

        byte v1 = decodeTable[value1];
        byte v2 = decodeTable[value2];

        // Get the third char
        char value3 = encoded[index++];
        char value4 = encoded[index++];

        // The final group has no padding, so it fills the last three slots of val.
        if (isBase64Char(value3)
                && isBase64Char(value4)) {
            byte v3 = decodeTable[value3];
            byte v4 = decodeTable[value4];

            val[count * 3] = (byte) ((v1 << 2) | (v2 >> 4));
            val[count * 3 + 1] = (byte) (((v2 & 0xf) << 4) | ((v3 >> 2) & 0xf));
            val[count * 3 + 2] = (byte) ((v3 << 6) | v4);

        } else if (isPadding(value3)
                && isPadding(value4)) {

            // With '==' only 8 bits are data, so the 4 extra bits v2 carries must be zero. For
            // example, "TR==" has v2 = 17 and is rejected, while "TQ==" decodes to 0x4D.
            if ((v2 & 0xF) != 0) {// last 4 bits should be zero
                return null;
            }

            byte[] val_trim = new byte[count * 3 + 1];
            System.arraycopy(val, 0, val_trim, 0, count * 3);
            val_trim[count * 3] = (byte) ((v1 << 2) | (v2 >> 4));
            return val_trim;

        } else if (!isPadding(value3)
                && isPadding(value4)) {

            byte v3 = decodeTable[value3];
            // With one '=' the 18 bits carry 16 data bits, so v3's low 2 bits must be zero.
            if ((v3 & 0x03) != 0) {// last 2 bits should be zero
                return null;
            }

            byte[] val_trim = new byte[count * 3 + 2];

            System.arraycopy(val, 0, val_trim, 0, count * 3);

            val_trim[count * 3] = (byte) ((v1 << 2) | (v2 >> 4));
            val_trim[count * 3 + 1] = (byte) (((v2 & 0xf) << 4) | ((v3 >> 2) & 0xf));

            return val_trim;

        } else {
            // Any other mix, such as '=' followed by a non-padding char, returns null.
            return null;
        }

        return val;
    }

    private static boolean isBase64Char(char value) {
        // The value < 128 guard keeps non-ASCII chars from indexing past the 128-entry
        // decodeTable.
        return (value < 128 && decodeTable[value] != -1);
    }

    private static boolean isWhitespace(char octect) {

        // Only space, CR, LF and tab count as whitespace.
        return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);

    }

    private static boolean isPadding(char octect) {
        return (octect == '=');
    }
}

/*
 * Reversible character scrambling for response data: each character's low 8 bits are reversed and
 * written as a decimal number, comma separated, and after each of the first 32 characters the
 * reversed form of one key character is inserted as filler.
 */
package app.http.client;

import app.common.lib.util.FileNameUtil;

/**
 * 字符串混淆：每个字符按8位二进制逆序，前32个字符后各插入一个混淆字符，结果为逗号分隔的数字。
 */
public class StringScrambler {


    /**
     * 解密算法
     */
    public static String decode(String result) {
        String decodeStr = "";
        // The key comes from FileNameUtil.md5 of a fixed literal; encode must use the same one or
        // fillers are kept as data.
        String rStr = FileNameUtil.md5("8sj3m2!di2x03");
        String[] rtp = result.split(",");
        for (int j = 0, len = rtp.length; j < len; j++) {
            // 按8位逆序还原
            int ornc = Integer.valueOf(rtp[j]);
            // Bit reversal is its own inverse: 'A' (65, 01000001) becomes 130 (10000010) and back.
            ornc = ((ornc & 1) << 7) | ((ornc & 2) << 5) | ((ornc & 4) << 3) | ((ornc & 8) << 1) |
                    ((ornc & 0X10) >> 1) | ((ornc & 0X20) >> 3) | ((ornc & 0X40) >> 5) | ((ornc & 0X80) >> 7);
            // 跳过前64个值中奇数下标处插入的混淆字符
            if (j < 64 && (j + 1) % 2 == 0 && ornc == rStr.charAt(j / 2)) {//0~63
                continue;
            }
            decodeStr += (char) ornc;
        }
        return decodeStr;
    }

    /**
     * 加密算法
     */
    public static String encode(String ori) {
        String encodeStr = "";
        int ornc;
        String rStr = FileNameUtil.md5("8sj3m2!di2x03");
        for (int i = 0; i < ori.length(); i++) {
            ornc = ori.charAt(i);
            // 按8位逆序
            ornc = ((ornc & 1) << 7) | ((ornc & 2) << 5) | ((ornc & 4) << 3) | ((ornc & 8) << 1) |
                    ((ornc & 0X10) >> 1) | ((ornc & 0X20) >> 3) | ((ornc & 0X40) >> 5) | (ornc & 0X80) >> 7;
            encodeStr += ornc + ",";
            if (i < 32) {// 下标0~31的字符后插入混淆字符
                ornc = rStr.charAt(i);
                ornc = ((ornc & 1) << 7) | ((ornc & 2) << 5) | ((ornc & 4) << 3) | ((ornc & 8) << 1) |
                        ((ornc & 0X10) >> 1) | ((ornc & 0X20) >> 3) | ((ornc & 0X40) >> 5) | (ornc & 0X80) >> 7;
                encodeStr += ornc + ",";
            }
        }
        return encodeStr;
    }
}

/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte with the
 * high nibble first. Parsing accepts either letter case and throws IllegalArgumentException on an
 * odd length or a non-hex character.
 */
package com.huawei.agconnect.config.a;

/**
 * 16进制工具类
 */
public class HexUtil {
    /**
     * 16进制符号数组
     */
    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * 将byte数组转为16进制字符串
     *
     * @param bytes bytes
     * @return String 返回16进制字符串
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte curByte : bytes) {
            // Masking after the sign-extending shift drops the copied sign bits, so byte -1 (0xFF)
            // gives index 15 here and 15 again below, producing "FF".
            hex.append(HEX_CHARS[(curByte >> 4) & 0x0F]);
            hex.append(HEX_CHARS[curByte & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * 将16进制字符串转为byte数组
     *
     * @param hexString 16进制字符串
     * @return byte[] 返回byte数组
     */
    public static byte[] toByteArray(String hexString) {
        return toByteArray(hexString.toCharArray());
    }

    /**
     * 将16进制字符数组转为byte数组
     *
     * @param hexChars 16进制字符数组
     * @return byte数组
     */
    private static byte[] toByteArray(char[] hexChars) {
        // An even length guarantees the second pos++ in the loop never steps past the last
        // character.
        if ((hexChars.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] bytes = new byte[hexChars.length >> 1];
        int index = 0;
        for (int pos = 0; pos < hexChars.length; pos++) {
            int high = Character.digit(hexChars[pos], 16);
            if (high == -1) {
                throw new IllegalArgumentException("Illegal hexadecimal character at index " + pos);
            }

            pos++;
            int low = Character.digit(hexChars[pos], 16);
            if (low == -1) {
                throw new IllegalArgumentException("Illegal hexadecimal character at index " + pos);
            }

            int value = (high << 4) | low;

            // 如果最高位是1，则将其转成负数
            if (value >= 128) {
                // For "FF", 15<<4|15 = 255 becomes -1, the same bit pattern a byte holds; "7F"
                // gives 127 and is left as is.
                value -= 256;
            }

            bytes[index++] = (byte) value;
        }
        return bytes;
    }
}

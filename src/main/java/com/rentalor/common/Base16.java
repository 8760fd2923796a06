/*
 * Converts bytes to hex text and back, using two upper-case digits per byte with the high nibble
 * first.
 */
package com.rentalor.common;

/**
 * Base16 (hex) text for bytes: upper-case digits, two a byte.
 */
public class Base16 {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask after the shift drops the sign bits. For byte 0xFE it gives indexes 15 and
            // 14, so the text is "FE".
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] decode(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Both letter cases parse. An odd last digit is dropped because the length is halved,
            // and a pair that isn't hex throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}

package app.util;

import java.math.BigInteger;

/**
 * Hex text and bytes, both ways. Hex is written in lower case and read in either case.
 */
public class HexCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) | Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return bytes;
    }

    /** A number as hex with a leading zero where needed for whole bytes, e.g. 10 -> "0a". */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value);
        return hex.length() % 2 == 1 ? "0" + hex : hex;
    }

    /** The bytes read as one unsigned big-endian number, in decimal. */
    public String toCredential(byte[] bytes) {
        return new BigInteger(1, bytes).toString();
    }
}

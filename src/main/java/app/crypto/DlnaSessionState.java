package app.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.HexCodec;

/**
 * The encrypted Samsung (2014/15) companion session: sessionToken is the session's AES key as
 * hex. Nothing in the app sets it (RESETAUTH clears it), so encrypt gives null and parseMessage
 * hands the body back. Message bodies travel as AES/ECB (PKCS#5) bytes written as comma-separated
 * numbers, e.g. "[12,250,...]".
 */
public class DlnaSessionState {
    public static String sessionToken;

    /** The text encrypted with the session key, as comma-separated byte values; null without a key. */
    public String encrypt(String text) {
        if (sessionToken == null || text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexCodec.hexToBytes(sessionToken), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < encrypted.length; i++) {
                if (i > 0) {
                    out.append(',');
                }
                out.append(encrypted[i] & 0xff);
            }
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A received body ("[n,n,...]") decrypted to text; the body itself when it cannot be decrypted. */
    public String parseMessage(String body) {
        if (sessionToken == null || body == null) {
            return body;
        }
        try {
            String[] numbers = body.replace("[", "").replace("]", "").split(",");
            byte[] data = new byte[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                data[i] = (byte) Integer.parseInt(numbers[i].trim());
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexCodec.hexToBytes(sessionToken), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return body;
        }
    }
}

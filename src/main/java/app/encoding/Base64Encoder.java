package app.encoding;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text for the entry-only pairing cookie ("pin" or "pin:user").
 */
public class Base64Encoder {

    /** Encodes the UTF-8 bytes of the text, on one line with no trailing newline. */
    public String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

package app.util;

import com.ixveren.myav.MyAV;

/**
 * Returns the first match of a pattern in a text, or null (the same search as MyAV.regexFind).
 */
public class RegexExtractor {

    public String extract(String pattern, String text) {
        return MyAV.regexFind(pattern, text);
    }
}

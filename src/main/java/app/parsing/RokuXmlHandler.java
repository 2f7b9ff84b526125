package app.parsing;

/**
 * Roku app list: &lt;app id="..."&gt;Name&lt;/app&gt;. The icon of an app is baseUrl followed by its
 * id; with no baseUrl no icons are given.
 */
public class RokuXmlHandler extends AppListHandler {
    public static ParsedChannels result;
    public static String baseUrl;

    public RokuXmlHandler() {
        super("app", "id", "name", null);
    }

    @Override
    String iconFor(String id, String icon) {
        return baseUrl == null ? null : baseUrl + id;
    }

    @Override
    void publish(ParsedChannels parsed) {
        result = parsed;
    }
}

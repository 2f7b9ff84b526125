package app.parsing;

/**
 * Sony player app list: &lt;app&gt; records with id, name and icon; an entry without an icon keeps
 * an empty one so the icons stay aligned with the names.
 */
public class SonyBdpXmlHandler extends AppListHandler {
    public static ParsedChannels result;

    public SonyBdpXmlHandler() {
        super("app", "id", "name", "icon");
    }

    @Override
    String iconFor(String id, String icon) {
        return icon == null ? "" : icon;
    }

    @Override
    void publish(ParsedChannels parsed) {
        result = parsed;
    }
}

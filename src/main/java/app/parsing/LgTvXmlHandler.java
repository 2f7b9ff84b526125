package app.parsing;

/**
 * LG TV app list: &lt;data&gt; records with &lt;auid&gt; and &lt;name&gt;. It carries no icons, so
 * ChannelImporter builds each logo from its save template.
 */
public class LgTvXmlHandler extends AppListHandler {
    public static ParsedChannels result;

    public LgTvXmlHandler() {
        super("data", "auid", "name", null);
    }

    @Override
    String iconFor(String id, String icon) {
        return null;
    }

    @Override
    void publish(ParsedChannels parsed) {
        result = parsed;
    }
}

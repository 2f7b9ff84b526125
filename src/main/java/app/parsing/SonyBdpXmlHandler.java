package app.parsing;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sony player app list: &lt;app&gt; records with id, name and icon attributes; an entry without an
 * icon keeps an empty one so the icons stay aligned with the names. The list is published in
 * result when the document ends.
 */
public class SonyBdpXmlHandler extends DefaultHandler {
    public static ParsedChannels result;
    private final ParsedChannels parsed = new ParsedChannels();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.length() > 0 ? localName : qName;
        String id = attributes.getValue("id");
        String name = attributes.getValue("name");
        if (tag.equalsIgnoreCase("app") && id != null && name != null) {
            String icon = attributes.getValue("icon");
            parsed.add(name, id, icon == null ? "" : icon);
        }
    }

    @Override
    public void endDocument() {
        result = parsed;
    }
}

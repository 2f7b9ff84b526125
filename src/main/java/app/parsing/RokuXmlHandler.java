package app.parsing;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Roku app list: &lt;app id="..."&gt;Name&lt;/app&gt;. The icon of an app is baseUrl followed by its
 * id; with no baseUrl no icons are given. The list is published in result when the document ends.
 */
public class RokuXmlHandler extends DefaultHandler {
    public static ParsedChannels result;
    public static String baseUrl;
    private final ParsedChannels parsed = new ParsedChannels();
    private final StringBuilder text = new StringBuilder();
    private String id;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.length() > 0 ? localName : qName;
        if (tag.equalsIgnoreCase("app")) id = attributes.getValue("id");
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.length() > 0 ? localName : qName;
        String name = text.toString().trim();
        if (tag.equalsIgnoreCase("app")) {
            if (id != null && name.length() > 0) parsed.add(name, id, baseUrl == null ? null : baseUrl + id);
            id = null;
        }
    }

    @Override
    public void endDocument() {
        result = parsed;
    }
}

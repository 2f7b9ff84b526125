package app.parsing;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * LG TV app list: &lt;data&gt; records with &lt;auid&gt; and &lt;name&gt; elements. It carries no
 * icons, so ChannelImporter builds each logo from its save template. The list is published in
 * result when the document ends.
 */
public class LgTvXmlHandler extends DefaultHandler {
    public static ParsedChannels result;
    private final ParsedChannels parsed = new ParsedChannels();
    private final StringBuilder text = new StringBuilder();
    private String auid;
    private String name;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.length() > 0 ? localName : qName;
        if (tag.equalsIgnoreCase("auid")) auid = text.toString().trim();
        if (tag.equalsIgnoreCase("name")) name = text.toString().trim();
        if (tag.equalsIgnoreCase("data")) {
            if (auid != null && name != null) parsed.add(name, auid, null);
            auid = null;
            name = null;
        }
    }

    @Override
    public void endDocument() {
        result = parsed;
    }
}

package app.parsing;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a device's app list: one entry per record element, its id, name and icon taken from
 * attributes or child elements of those names (any letter case); a record with no name element
 * uses its own text as the name. The list is handed to publish when the document ends.
 */
abstract class AppListHandler extends DefaultHandler {
    private final String record;
    private final String idKey;
    private final String nameKey;
    private final String iconKey;
    private final ParsedChannels parsed = new ParsedChannels();
    private final StringBuilder text = new StringBuilder();
    private String id;
    private String name;
    private String icon;

    AppListHandler(String record, String idKey, String nameKey, String iconKey) {
        this.record = record;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.iconKey = iconKey;
    }

    /**
     * The icon stored for an entry, or null when the list carries no icons.
     */
    abstract String iconFor(String id, String icon);

    abstract void publish(ParsedChannels result);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.length() > 0 ? localName : qName;
        text.setLength(0);
        if (tag.equalsIgnoreCase(record)) {
            id = attribute(attributes, idKey);
            name = attribute(attributes, nameKey);
            icon = attribute(attributes, iconKey);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.length() > 0 ? localName : qName;
        String value = text.toString().trim();
        if (tag.equalsIgnoreCase(idKey) && id == null) id = value;
        if (tag.equalsIgnoreCase(nameKey) && name == null) name = value;
        if (iconKey != null && tag.equalsIgnoreCase(iconKey) && icon == null) icon = value;
        if (tag.equalsIgnoreCase(record)) {
            if (name == null && value.length() > 0) name = value;
            if (id != null && name != null) parsed.add(name, id, iconFor(id, icon));
            id = null;
            name = null;
            icon = null;
        }
        text.setLength(0);
    }

    @Override
    public void endDocument() {
        publish(parsed);
    }

    private static String attribute(Attributes attributes, String key) {
        if (key == null) return null;
        for (int i = 0; i < attributes.getLength(); i++) {
            String attr = attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i);
            if (attr.equalsIgnoreCase(key)) return attributes.getValue(i);
        }
        return null;
    }
}

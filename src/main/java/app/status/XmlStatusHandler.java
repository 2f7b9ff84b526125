package app.status;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply to a GetNetAudioStatus AppCommand, {@code <rx><cmd>...</cmd></rx>}:
 * <ul>
 * <li>each {@code <item class="d1">Title</item>} adds a title and its class id (d folder, p/cp
 * playable, ds$ search...);</li>
 * <li>each {@code <path>} adds the path text, top first (entry 1 is the screen: home, popup...);</li>
 * <li>every other plain value under cmd (text only, not {@code <text>}) adds a field, in the
 * order sent: 0 functionname, 1 playstatus, 2 layer, 3 total items, 4 list position (from 1),
 * 5 play contents.</li>
 * </ul>
 * The result is left in status when the document ends.
 */
public class XmlStatusHandler extends DefaultHandler {
	public static ParsedStatus status;

	private ParsedStatus result;
	private final StringBuilder text = new StringBuilder();
	private String itemClass;
	private int depth;
	private boolean hasChild;

	@Override
	public void startDocument() {
		result = new ParsedStatus();
		depth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		depth++;
		hasChild = false;
		text.setLength(0);
		if (name.equalsIgnoreCase("item")) {
			itemClass = attributes.getValue("class");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (name.equalsIgnoreCase("item")) {
			result.titles.add(value);
			result.ids.add(itemClass);
		} else if (name.equalsIgnoreCase("path")) {
			result.paths.add(value);
		} else if (!hasChild && depth == 3 && !name.equalsIgnoreCase("text")) {
			result.fields.add(value);
		}
		text.setLength(0);
		hasChild = true;
		depth--;
	}

	@Override
	public void endDocument() {
		status = result;
	}
}

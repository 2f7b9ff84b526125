package parsing;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an Onkyo NET list reply as ItemLoader wraps it:
 * {@code <rx offset="0000" ...><item title="Music" icontype="F" .../>...</rx>}. Each item gives a
 * title and a type (F/O/P folder, M/T music); the values are the offset (four hex digits, as in
 * the NLAL request) and the number of items in the page, both as decimal text. The result is
 * left in lastResult when the document ends.
 */
public class ResultXmlHandler extends DefaultHandler {
	public static ParsedResult lastResult;

	private ParsedResult result;
	private String offset;

	@Override
	public void startDocument() {
		result = new ParsedResult();
		offset = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equalsIgnoreCase("rx")) {
			offset = attributes.getValue("offset");
		}
		if (name.equalsIgnoreCase("item")) {
			result.titles.add(attributes.getValue("title"));
			result.types.add(attributes.getValue("icontype"));
		}
	}

	@Override
	public void endDocument() {
		if (offset != null) {
			result.values.add("" + Integer.parseInt(offset.trim(), 16));
			result.values.add("" + result.titles.size());
		}
		lastResult = result;
	}
}

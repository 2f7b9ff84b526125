package parsing;

import java.util.ArrayList;

/**
 * One parsed NET list page (see ResultXmlHandler): the item titles and types, and the page's
 * values (0 offset, 1 number of items).
 */
public class ParsedResult {
	final ArrayList<String> titles = new ArrayList<String>();
	final ArrayList<String> values = new ArrayList<String>();
	final ArrayList<String> types = new ArrayList<String>();

	public ArrayList<String> titles() {
		return titles;
	}

	public ArrayList<String> values() {
		return values;
	}

	public ArrayList<String> types() {
		return types;
	}
}

package app.status;

import java.util.ArrayList;

/**
 * One parsed Net Audio status (see XmlStatusHandler).
 */
public class ParsedStatus {
	final ArrayList<String> titles = new ArrayList<String>();
	final ArrayList<String> ids = new ArrayList<String>();
	final ArrayList<String> paths = new ArrayList<String>();
	final ArrayList<String> fields = new ArrayList<String>();

	public ArrayList<String> getTitles() {
		return titles;
	}

	public ArrayList<String> getIds() {
		return ids;
	}

	public ArrayList<String> getPaths() {
		return paths;
	}

	public ArrayList<String> getFields() {
		return fields;
	}
}

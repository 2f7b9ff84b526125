package app.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps a device lists: name, app id and icon at the same index. The icon list stays empty for
 * lists that carry no icons.
 */
public class ParsedChannels {
    private final List<String> names = new ArrayList<String>();
    private final List<String> auids = new ArrayList<String>();
    private final List<String> icons = new ArrayList<String>();

    public void add(String name, String auid, String icon) {
        names.add(name);
        auids.add(auid);
        if (icon != null) icons.add(icon);
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getAuids() {
        return auids;
    }

    public List<String> getIcons() {
        return icons;
    }
}

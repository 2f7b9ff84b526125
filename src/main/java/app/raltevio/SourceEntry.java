/*
 * Holds one source of NetworkState.handlers: name, alias, group, code, order and an active flag,
 * starting with empty strings, order -1 and active false.
 */
package app.raltevio;

public final class SourceEntry implements Comparable<SourceEntry> {
    private String name  = "";
    private String alias  = "";
    private String group  = "";
    private String code  = "";
    private Integer order = -1;
    /**
     * indexOfActiveSource returns the first entry with this flag set.
     */
    private boolean active;

    /**
     * Orders entries by their name.
     * @param other the other object to be compared
     * @return the result of comparing the two names
     */
    @Override
    public int compareTo(final SourceEntry other) {
        // Both names must be non-null; the comparison is case-sensitive, so "AUX" sorts before
        // "aux".
        return this.name.compareTo(other.name);
    }

    public final Integer getOrder() {
        return this.order;
    }

    public final String getGroup() {
        return this.group;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final String getName() {
        return this.name;
    }

    public final String getCode() {
        return this.code;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setOrder(Integer order) {
        this.order = order;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCode(String code) {
        this.code = code;
    }
}

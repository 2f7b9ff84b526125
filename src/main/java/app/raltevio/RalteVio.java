/*
 * Holds one input entry of NetworkState.callbacks: its labels, type, command, assignment, ordering
 * numbers, colours and selection flag. Strings start empty, the Integer fields start at -1 and
 * selected starts false, but every setter stores what it is given, including null.
 */
package app.raltevio;

public final class RalteVio implements Comparable<RalteVio> {
    private String defaultLabel = "";
    private String displayLabel = "";
    private String type = "";
    private String command = "";
    private String assignedTo = "";
    private String description = "";
    private Integer group = -1;
    /**
     * -1 marks an unassigned entry; countAssignedInputs counts values of 0 or more, and swapInputs
     * uses the value as a MyAV.productTable row index.
     */
    private Integer prodOrder = -1;
    /**
     * indexOfSelected and findSelectedIndex return the first entry with this set.
     */
    private boolean selected;
    /**
     * swapInputs sets 999 on standalone NOAVR entries, and loadInputs sets -1.
     */
    private Integer priority = -1;
    /**
     * -1 means no macro; loadInputs keeps it when the stored value is missing or not an integer.
     */
    private Integer macro = -1;
    private String sendPowerOn = "";
    private String backgroundColour = "";
    private String selectedColour = "";
    private String userLabel = "";

    public final void setType(String str) {
        this.type = str;
    }

    public final void setGroup(Integer num) {
        this.group = num;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setMacro(Integer num) {
        this.macro = num;
    }

    public final void setDisplayLabel(String str) {
        this.displayLabel = str;
    }

    public final void setProdOrder(Integer num) {
        this.prodOrder = num;
    }

    public final void setSelectedColour(String str) {
        this.selectedColour = str;
    }

    public final void setSendPowerOn(String str) {
        this.sendPowerOn = str;
    }

    public final void setUserLabel(String str) {
        this.userLabel = str;
    }

    /**
     * Orders inputs by their default label.
     * @param other the other object to be compared
     * @return the result of comparing the two default labels
     */
    @Override
    public int compareTo(final RalteVio other) {
        // Both default labels must be non-null; the comparison is case-sensitive by UTF-16 code
        // unit, so "Zone" sorts before "tv". This ordering is separate from the list order
        // InputManager maintains.
        return this.defaultLabel.compareTo(other.defaultLabel);
    }

    public final String getBackgroundColour() {
        return this.backgroundColour;
    }

    public final Integer getPriority() {
        return this.priority;
    }

    public final String getDefaultLabel() {
        return this.defaultLabel;
    }

    public final String getAssignedTo() {
        return this.assignedTo;
    }

    public final String getCommand() {
        return this.command;
    }

    public final String getType() {
        return this.type;
    }

    public final Integer getGroup() {
        return this.group;
    }

    public final String getDescription() {
        return this.description;
    }

    public final Integer getMacro() {
        return this.macro;
    }

    public final String getDisplayLabel() {
        return this.displayLabel;
    }

    /**
     * Returned boxed; callers such as countAssignedInputs unbox it, which throws if null was set.
     */
    public final Integer getProdOrder() {
        return this.prodOrder;
    }

    public final String getSelectedColour() {
        return this.selectedColour;
    }

    public final String getSendPowerOn() {
        return this.sendPowerOn;
    }

    public final String getUserLabel() {
        return this.userLabel;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setBackgroundColour(String str) {
        this.backgroundColour = str;
    }

    public final void setPriority(Integer num) {
        this.priority = num;
    }

    public final void setDefaultLabel(String str) {
        this.defaultLabel = str;
    }

    public final void setAssignedTo(String str) {
        this.assignedTo = str;
    }

    public final void setCommand(String str) {
        this.command = str;
    }
}

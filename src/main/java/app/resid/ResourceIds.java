/*
 * Exposes one fixed integer constant, resourceId, as a static final value.
 */
package app.resid;

public final class ResourceIds {
    public static final int resourceId = 2131296256;
}

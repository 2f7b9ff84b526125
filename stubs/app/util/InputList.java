// Stands for Compose's SnapshotStateList (g0.s_2) under the name its callers give it.
package app.util;

public class InputList<T> extends g0.s_2<T> {
}

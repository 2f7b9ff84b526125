// Stands for Compose's SnapshotStateList under its shrunk name: a plain list here.
package g0;

public class s_2<T> extends java.util.ArrayList<T> {
}

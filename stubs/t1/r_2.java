// Stands for Compose's LayoutDirection under its shrunk name (only a type here).
package t1;

public interface r_2 extends androidx.compose.ui.unit.LayoutDirection {
}

// Stands for Compose's Density under its shrunk name (only a type here).
package t1;

public interface e_2 extends androidx.compose.ui.unit.Density {
}

// Stands for Compose's MeasurePolicy under its shrunk name (only a type here).
package z0;

public interface k0_2 extends androidx.compose.ui.layout.MeasurePolicy {
}

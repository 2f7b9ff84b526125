// Stands for Compose's MeasurePolicy (only a type here: nothing is measured).
package androidx.compose.ui.layout;

public interface MeasurePolicy {
}

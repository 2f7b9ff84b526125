// Stands for Compose's LayoutDirection (only a type here).
package androidx.compose.ui.unit;

public interface LayoutDirection {
}

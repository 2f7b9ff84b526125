// Stands for Compose's Density (only a type here).
package androidx.compose.ui.unit;

public interface Density {
}

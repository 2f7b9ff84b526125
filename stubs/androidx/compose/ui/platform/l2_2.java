// Stands for Compose's ViewConfiguration under its shrunk name.
package androidx.compose.ui.platform;

public interface l2_2 extends ViewConfiguration {
}

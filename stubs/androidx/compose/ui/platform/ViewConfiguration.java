// Stands for Compose's ViewConfiguration (only a type here).
package androidx.compose.ui.platform;

public interface ViewConfiguration {
}

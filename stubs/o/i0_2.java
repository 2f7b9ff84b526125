// Stands for Compose's RowScope under its shrunk name.
package o;

public interface i0_2 extends androidx.compose.foundation.layout.RowScope {
}

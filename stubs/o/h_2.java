// Stands for Compose's BoxWithConstraintsScope under its shrunk name.
package o;

public interface h_2 extends androidx.compose.foundation.layout.BoxWithConstraintsScope {
}

// Stands for Compose's Applier under its shrunk name.
package x;

public interface f_2 extends androidx.compose.runtime.Applier {
}

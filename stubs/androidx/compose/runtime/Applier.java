// Stands for Compose's Applier (the node tree builder); here only a type the composer answers with.
package androidx.compose.runtime;

public interface Applier {
}

// Stands for Compose's Shape (only a type here).
package androidx.compose.ui.graphics

interface Shape

// Stands for Compose's RoundedCornerShape (only a shape token here).
package androidx.compose.foundation.shape

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

class RoundedCornerShape(size: Dp) : Shape

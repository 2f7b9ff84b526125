// Stands for Compose's AndroidCompositionLocals: LocalConfiguration is the configuration of the
// ComposeView's resources.
@file:JvmName("AndroidCompositionLocals_androidKt")

package androidx.compose.ui.platform

import android.content.res.Configuration
import androidx.compose.runtime.CompositionLocal

val LocalConfiguration = CompositionLocal<Configuration> { it.view.resources.configuration }

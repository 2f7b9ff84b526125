// Stands for Compose's ScopeUpdateScope (the restart hook of a composable).
package androidx.compose.runtime;

import kotlin.jvm.functions.Function2;

public interface ScopeUpdateScope {
	void updateScope(Function2<?, ?, ?> block);
}

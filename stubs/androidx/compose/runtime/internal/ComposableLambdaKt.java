// Stands for Compose's ComposableLambdaKt: the lambda is used as it is.
package androidx.compose.runtime.internal;

import androidx.compose.runtime.Composer;

public final class ComposableLambdaKt {
	public static Object composableLambdaInstance(int key, boolean tracked, Object block) {
		return block;
	}

	public static Object composableLambda(Composer composer, int key, boolean tracked, Object block) {
		return block;
	}
}

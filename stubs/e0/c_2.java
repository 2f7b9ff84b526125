// Stands for Compose's ComposableLambdaKt under its shrunk name (c = composableLambdaInstance).
package e0;

public final class c_2 {
	public static Object c(int key, boolean tracked, Object block) {
		return androidx.compose.runtime.internal.ComposableLambdaKt.composableLambdaInstance(key, tracked, block);
	}
}

// Stands for kotlin.jvm.internal.Intrinsics under its shrunk name: e = checkNotNullParameter,
// d = checkNotNullExpressionValue.
package l5;

import kotlin.jvm.internal.Intrinsics;

public final class n_2 {
	public static void e(Object value, String name) {
		Intrinsics.checkNotNullParameter(value, name);
	}

	public static void d(Object value, String expression) {
		Intrinsics.checkNotNullExpressionValue(value, expression);
	}
}

// Stands for Compose's CompositionLocal: a value handed out by the running composer; nothing
// provides other values, so it is always its default, computed from that composer.
package androidx.compose.runtime;

import java.util.function.Function;

public class CompositionLocal<T> {
	private final Function<x.k_2, T> defaultValue;

	public CompositionLocal(Function<x.k_2, T> defaultValue) {
		this.defaultValue = defaultValue;
	}

	public final T getCurrent() {
		return x.k_2.current.consume(this);
	}

	public final T valueFor(x.k_2 composer) {
		return defaultValue.apply(composer);
	}
}

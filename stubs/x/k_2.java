// Stands for Compose's Composer under its shrunk name: it runs the content of one ComposeView,
// keeps the values remembered by each call site between passes (dropping those a pass no longer
// reaches) and the click actions, texts and text fields of the last pass; it builds no nodes and
// draws nothing.
// A state write makes every live composer run its content again on the main thread; a write to a
// Kotlin mutableStateOf only those whose last pass read it. A dialog's content is a composition of
// its own (its window's), which runs again alone when only it read the state written.
package x;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocal;
import androidx.compose.runtime.ScopeUpdateScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kotlin.jvm.functions.Function0;

public class k_2 implements Composer {
	/** The composer whose pass is running. */
	public static k_2 current;
	private static final Set<k_2> live = Collections.newSetFromMap(new WeakHashMap<>());
	private static final f_2 applier = new f_2() {
	};

	public final View view;
	public final List<Runnable> clicks = new ArrayList<>();
	public final List<String> texts = new ArrayList<>();
	/** What each text field of the pass does with typed text (its onValueChange). */
	public final List<Consumer<String>> fields = new ArrayList<>();
	private final Map<List<Object>, Object> slots = new HashMap<>();
	private final Set<List<Object>> reached = new HashSet<>();
	private final Map<Object, Integer> calls = new HashMap<>();
	/** The states the last pass read. */
	private final Set<Object> read = Collections.newSetFromMap(new IdentityHashMap<>());
	/** The windows the pass opened: each composer, and where its output stands among the pass's own (clicks, texts, fields). */
	private final List<Object[]> windows = new ArrayList<>();
	private Runnable content;
	private boolean pending;

	public k_2(View view) {
		this.view = view;
	}

	public final void compose(Runnable content) {
		this.content = content;
		synchronized (live) {
			live.add(this);
		}
		k_2 outer = current;
		current = this;
		synchronized (live) {
			for (Object[] window : windows) live.remove(window[0]);
		}
		windows.clear();
		read.clear();
		clicks.clear();
		texts.clear();
		fields.clear();
		reached.clear();
		calls.clear();
		try {
			content.run();
		} finally {
			current = outer;
		}
		slots.keySet().retainAll(reached);
	}

	/** The value remembered for the n-th call from this call site in the pass, computed once. */
	public final Object remember(Object site, Function0<?> calculation) {
		List<Object> key = Arrays.asList(site, calls.merge(site, 1, Integer::sum));
		reached.add(key);
		if (!slots.containsKey(key))
			slots.put(key, calculation.invoke());
		return slots.get(key);
	}

	/** Runs content as the composition of a window of its own, kept for this call site. */
	public final void window(Object site, Runnable content) {
		k_2 window = (k_2) remember(site, () -> new k_2(view));
		windows.add(new Object[]{window, clicks.size(), texts.size(), fields.size()});
		window.compose(content);
	}

	/** The click actions, texts or text fields (part 0, 1, 2) of the last pass, with those of its windows. */
	@SuppressWarnings("unchecked")
	public final <T> List<T> shown(int part) {
		List<T> out = new ArrayList<>((List<T>) Arrays.asList(clicks, texts, fields).get(part));
		for (int i = windows.size() - 1; i >= 0; i--)
			out.addAll((Integer) windows.get(i)[part + 1], ((k_2) windows.get(i)[0]).shown(part));
		return out;
	}

	public static void read(Object state) {
		if (current != null) current.read.add(state);
	}

	/** Runs again the compositions whose last pass read the state. */
	public static void invalidate(Object state) {
		invalidate(composer -> composer.read.contains(state));
	}

	public static void invalidateAll() {
		invalidate(composer -> true);
	}

	private static void invalidate(Predicate<k_2> which) {
		List<k_2> all;
		synchronized (live) {
			all = new ArrayList<>(live);
		}
		for (k_2 composer : all) {
			if (composer.content != null && !composer.pending && which.test(composer)) {
				composer.pending = true;
				new Handler(Looper.getMainLooper()).post(() -> {
					composer.pending = false;
					composer.compose(composer.content);
				});
			}
		}
	}

	public boolean r() {
		return false;
	}

	public void z() {
	}

	public k_2 p(int key) {
		return this;
	}

	public m1_2 w() {
		return null;
	}

	public void e(int key) {
	}

	public void J() {
	}

	public void K() {
	}

	public <T> T M(CompositionLocal<T> key) {
		return key.valueFor(this);
	}

	public f_2 t() {
		return applier;
	}

	public void q() {
	}

	public boolean l() {
		return false;
	}

	public void G(k5.a_2<?> factory) {
	}

	public void D() {
	}

	public void s() {
	}

	public void h() {
	}

	@Override
	public boolean getSkipping() {
		return r();
	}

	@Override
	public void skipToGroupEnd() {
		z();
	}

	@Override
	public Composer startRestartGroup(int key) {
		return p(key);
	}

	@Override
	public ScopeUpdateScope endRestartGroup() {
		return null;
	}

	@Override
	public boolean changed(int value) {
		return true;
	}

	@Override
	public void startReplaceableGroup(int key) {
		e(key);
	}

	@Override
	public void endReplaceableGroup() {
		J();
	}

	@Override
	public <T> T consume(CompositionLocal<T> key) {
		return M(key);
	}

	@Override
	public Applier getApplier() {
		return t();
	}

	@Override
	public void startReusableNode() {
		q();
	}

	@Override
	public boolean getInserting() {
		return l();
	}

	@Override
	public <T> void createNode(Function0<T> factory) {
	}

	@Override
	public void useNode() {
		D();
	}

	@Override
	public void disableReusing() {
		s();
	}

	@Override
	public void enableReusing() {
		h();
	}

	@Override
	public void endNode() {
		K();
	}
}

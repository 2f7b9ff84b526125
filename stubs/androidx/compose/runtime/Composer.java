// Stands for Compose's Composer: the members compiled composables call on it (x.k_2 implements it).
package androidx.compose.runtime;

import kotlin.jvm.functions.Function0;

public interface Composer {
	boolean getSkipping();

	void skipToGroupEnd();

	Composer startRestartGroup(int key);

	ScopeUpdateScope endRestartGroup();

	boolean changed(int value);

	void startReplaceableGroup(int key);

	void endReplaceableGroup();

	<T> T consume(CompositionLocal<T> key);

	Applier getApplier();

	void startReusableNode();

	boolean getInserting();

	<T> void createNode(Function0<T> factory);

	void useNode();

	void disableReusing();

	void enableReusing();

	void endNode();
}

// Stands for Compose's ColorFilter under its shrunk name (b = Companion, a_2.b = tint$default); it
// keeps nothing.
package n0;

public final class f0_2 {
	public static final a_2 b = new a_2();

	public static final class a_2 {
		public static f0_2 b(a_2 companion, long color, int blendMode, int mask, Object marker) {
			return new f0_2();
		}
	}
}

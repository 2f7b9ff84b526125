// Stands for Compose's Color under its shrunk name: b = Companion (a = Black, b = DarkGray,
// c = Gray, d = LightGray, f = Red, i = Yellow), values as ARGB longs.
package n0;

import androidx.compose.ui.graphics.Color;

public final class e0_2 {
	public static final a_2 b = new a_2();

	public static final class a_2 {
		public long a() {
			return Color.Companion.getBlack().getValue();
		}

		public long b() {
			return Color.Companion.getDarkGray().getValue();
		}

		public long c() {
			return 0xFF888888L;
		}

		public long d() {
			return Color.Companion.getLightGray().getValue();
		}

		public long f() {
			return 0xFFFF0000L;
		}

		public long i() {
			return Color.Companion.getYellow().getValue();
		}
	}
}

// Stands for a Compose Material defaults object under its shrunk name (a = INSTANCE; a() = the 4 dp
// elevation the toolbar passes to Surface).
package v;

public final class d_2 {
	public static final d_2 a = new d_2();

	public float a() {
		return 4f;
	}
}

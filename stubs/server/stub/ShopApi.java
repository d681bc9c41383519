package stub;

/** Paths of the stub backend for the home area's screens (filled by developer home). */
public class ShopApi {

	static void register(StubServer s) {
	}
}

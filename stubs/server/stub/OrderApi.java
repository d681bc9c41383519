package stub;

/** Paths of the stub backend for the shop area's screens (filled by developer shop). */
public class OrderApi {

	static void register(StubServer s) {
	}
}

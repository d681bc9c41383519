package stub;

/** Paths of the stub backend for the circle area's screens (filled by developer circle). */
public class CircleApi {

	static void register(StubServer s) {
	}
}

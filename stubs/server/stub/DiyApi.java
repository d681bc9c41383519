package stub;

/** Paths of the stub backend for the diy area's screens (filled by developer diy). */
public class DiyApi {

	static void register(StubServer s) {
	}
}

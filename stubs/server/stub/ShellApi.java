package stub;

/** Paths of the stub backend for the the coordinator area's screens (filled by the coordinator). */
public class ShellApi {

	static void register(StubServer s) {
	}
}

package stub;

/** Paths of the stub backend for the account area's screens (filled by developer account). */
public class UserApi {

	static void register(StubServer s) {
	}
}

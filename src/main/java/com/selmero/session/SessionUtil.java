/*
 * Holds one process-wide session in a static field, creating a BcttcSessionImpl on the first get
 * unless setSession has already installed another.
 */
package com.selmero.session;

public final class SessionUtil {
    private SessionUtil() {
    }

    private static BcttcSession bcttcSession;

    public static BcttcSession getSession() {
        if (bcttcSession == null) {
            bcttcSession = new BcttcSessionImpl();
        }
        return bcttcSession;
    }

    public static void setSession(BcttcSession session) {
        bcttcSession = session;
    }
}

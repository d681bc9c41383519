/*
 * Keeps the session user in a single field: isLogin is true whenever it is non-null, and logout
 * clears it back to null.
 */
package com.selmero.session;

import com.selmero.model.UserDO;

public class BcttcSessionImpl implements BcttcSession {

    private UserDO user;

    @Override
    public boolean isLogin() {
        return getUser() != null;
    }

    @Override
    public void logout() {
        if (getUser() != null) {
            setUser(null);
        }
    }

    @Override
    public UserDO getUser() {
        return user;
    }

    @Override
    public void setUser(UserDO userDO) {
        this.user = userDO;

    }


}

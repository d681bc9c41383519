/*
 * Session contract that holds the current user; a user being present means logged in.
 */
package com.selmero.session;

import com.selmero.model.UserDO;

public interface BcttcSession {
    public boolean isLogin();

    public void logout();

    public UserDO getUser();

    public void setUser(UserDO user);
}

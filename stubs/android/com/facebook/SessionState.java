// Stand-in for the Facebook Android SDK's com.facebook.SessionState (sign-in service, not served by
// any registry here): only the members this app calls. Own code.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}

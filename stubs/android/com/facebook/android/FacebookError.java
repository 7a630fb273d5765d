// Stand-in for the old Facebook SDK's com.facebook.android.FacebookError (see Facebook.java).
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}

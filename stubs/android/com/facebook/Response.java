// Stand-in for the Facebook Android SDK's com.facebook.Response (sign-in service, not served by any
// registry here): only what this app uses. Own code.
package com.facebook;

public class Response {
    private final String error;

    Response(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}

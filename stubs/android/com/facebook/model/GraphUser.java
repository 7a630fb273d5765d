// Stand-in for the Facebook Android SDK's com.facebook.model.GraphUser (sign-in service, not served
// by any registry here): only the members this app calls. Own code.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getFirstName();

    String getLastName();

    Map<String, Object> asMap();
}

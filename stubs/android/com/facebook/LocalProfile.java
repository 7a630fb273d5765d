// Part of the Facebook SDK stand-in (no such class in the SDK): the profile a login through the
// stand-in yields. The id and e-mail are made up here (not fetched from anywhere), look like a
// fixed account, and stay the same from one run to the next. The e-mail domain is a reserved test one
// that the app's e-mail rule (a 2 to 6 letter ending) accepts, as it accepts a real profile's address.
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

final class LocalProfile {
    private static final String ID = "100000" + String.format("%09d", Math.abs((long) "local facebook user".hashCode()) % 1000000000L);

    private LocalProfile() {
    }

    static GraphUser user() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", ID);
        map.put("first_name", "Utilizator");
        map.put("last_name", "Facebook");
        map.put("email", "fb" + ID + "@facebook.test");
        return new GraphUser() {
            @Override
            public String getId() {
                return (String) map.get("id");
            }

            @Override
            public String getFirstName() {
                return (String) map.get("first_name");
            }

            @Override
            public String getLastName() {
                return (String) map.get("last_name");
            }

            @Override
            public Map<String, Object> asMap() {
                return map;
            }
        };
    }
}

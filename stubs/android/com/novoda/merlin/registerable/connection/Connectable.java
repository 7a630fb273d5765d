// Stand-in for Merlin's com.novoda.merlin.registerable.connection.Connectable (not served by any registry here):
// told when the network comes back.
package com.novoda.merlin.registerable.connection;

public interface Connectable {
    void onConnect();
}

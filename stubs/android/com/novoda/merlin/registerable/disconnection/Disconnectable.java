// Stand-in for Merlin's com.novoda.merlin.registerable.disconnection.Disconnectable (not served by any registry here):
// told when the network goes away.
package com.novoda.merlin.registerable.disconnection;

public interface Disconnectable {
    void onDisconnect();
}

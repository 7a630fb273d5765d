// Stand-in for Merlin's com.novoda.merlin.registerable.bind.Bindable (not served by any registry here):
// told the network state when Merlin binds.
package com.novoda.merlin.registerable.bind;

import com.novoda.merlin.NetworkStatus;

public interface Bindable {
    void onBind(NetworkStatus networkStatus);
}

// Stand-in for the Merlin connectivity library (com.novoda.merlin.Merlin and its Builder; not served by any
// registry here): while bound it follows the platform's connectivity broadcast and tells the registered
// callbacks. Works beside the project's own com.novoda.merlin.Log.
package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.novoda.merlin.registerable.bind.Bindable;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the platform connectivity broadcast while bound and calls the registered callbacks only
 * when the state flips between connected and not connected. This stub judges the state only from
 * the active network's isConnected and pings no host, unlike Merlin, which checks an endpoint
 * before it reports a connection.
 */
public class Merlin {

    private final Context context;
    private final boolean connectables, disconnectables, bindables;
    private final List<Connectable> connectableList = new ArrayList<Connectable>();
    private final List<Disconnectable> disconnectableList = new ArrayList<Disconnectable>();
    private final List<Bindable> bindableList = new ArrayList<Bindable>();
    private BroadcastReceiver receiver;
    private NetworkStatus.State lastState;

    private Merlin(Context context, boolean connectables, boolean disconnectables, boolean bindables) {
        this.context = context;
        this.connectables = connectables;
        this.disconnectables = disconnectables;
        this.bindables = bindables;
    }

    public void bind() {
        if (receiver != null) {
            return;
        }
        lastState = currentState();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkStatus.State state = currentState();
                if (state == lastState) {
                    return;
                }
                lastState = state;
                Log.d("network " + state);
                if (state == NetworkStatus.State.AVAILABLE) {
                    for (Connectable connectable : new ArrayList<Connectable>(connectableList)) connectable.onConnect();
                } else {
                    for (Disconnectable disconnectable : new ArrayList<Disconnectable>(disconnectableList)) disconnectable.onDisconnect();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unbind() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        connectableList.clear();
        disconnectableList.clear();
        bindableList.clear();
    }

    public void registerConnectable(Connectable connectable) {
        if (connectables && !connectableList.contains(connectable)) connectableList.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        if (disconnectables && !disconnectableList.contains(disconnectable)) disconnectableList.add(disconnectable);
    }

    /**
     * A bindable is told the current state at once.
     */
    public void registerBindable(Bindable bindable) {
        if (bindables && !bindableList.contains(bindable)) {
            bindableList.add(bindable);
            bindable.onBind(new NetworkStatus(currentState()));
        }
    }

    private NetworkStatus.State currentState() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? NetworkStatus.State.AVAILABLE : NetworkStatus.State.UNAVAILABLE;
    }

    public static class Builder {
        private boolean connectables, disconnectables, bindables;

        public Builder withConnectableCallbacks() {
            connectables = true;
            return this;
        }

        public Builder withDisconnectableCallbacks() {
            disconnectables = true;
            return this;
        }

        public Builder withBindableCallbacks() {
            bindables = true;
            return this;
        }

        public Builder withLogging(boolean enabled) {
            Log.LOGGING = enabled;
            return this;
        }

        /**
         * The real library can switch its manifest receiver off; this stand-in has none, so nothing to do.
         */
        public Builder disableComponentEnabledSetting() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    connectables, disconnectables, bindables);
        }
    }
}

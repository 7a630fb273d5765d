// Stand-in for Merlin's com.novoda.merlin.NetworkStatus (not served by any registry here): whether a network is up.
package com.novoda.merlin;

public class NetworkStatus {

    public enum State {
        AVAILABLE, UNAVAILABLE
    }

    private final State state;

    NetworkStatus(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}

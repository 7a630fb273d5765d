// Stand-in for Flurry's com.flurry.android.FlurryAgentListener (the served Flurry versions lack the older calls
// the app also makes, so the whole agent is stood in for): told when a session starts.
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}

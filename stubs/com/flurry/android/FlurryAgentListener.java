// Stand-in for the analytics library's session listener, FlurryAgentListener: told once the session
// has started.
package com.flurry.android;

public interface FlurryAgentListener {

    /** The session has started. */
    void onSessionStarted();
}

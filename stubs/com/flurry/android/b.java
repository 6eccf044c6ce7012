// Stand-in for the analytics library's session listener (its shrunk name): told once the session
// has started.
package com.flurry.android;

public interface b {

    /** The session has started. */
    void a();
}

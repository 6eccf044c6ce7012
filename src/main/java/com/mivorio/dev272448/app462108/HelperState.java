package com.mivorio.dev272448.app462108;

/**
 * Ad-network stand-in: the states InterstitialHelperBase.getState() answers with.
 */
public final class HelperState {
    /**
     * Callers compare these values with ==, so each one must stay distinct.
     */
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int SHOWING = 2;
    public static final int FAILED = 3;

    private HelperState() {
    }
}

package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's active ad handler; does nothing. */
public class ActiveFallbackHandler extends LifecycleHandler {
}

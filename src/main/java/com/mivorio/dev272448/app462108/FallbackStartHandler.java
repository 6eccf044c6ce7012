package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's fallback start handler; does nothing. */
public class FallbackStartHandler extends LifecycleHandler {
}

package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's native ad handler; does nothing. */
public class NativeAdHandler extends LifecycleHandler {
}

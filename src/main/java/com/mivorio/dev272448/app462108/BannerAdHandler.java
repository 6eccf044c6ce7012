package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's banner ad handler; does nothing. */
public class BannerAdHandler extends LifecycleHandler {
}

package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's interstitial ad handler; does nothing. */
public class InterstitialAdHandler extends LifecycleHandler {
}

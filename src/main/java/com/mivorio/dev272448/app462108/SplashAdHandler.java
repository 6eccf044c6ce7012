package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's splash ad handler; does nothing. */
public class SplashAdHandler extends LifecycleHandler {
}

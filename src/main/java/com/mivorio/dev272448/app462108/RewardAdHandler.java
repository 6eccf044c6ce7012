package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's reward ad handler; does nothing. */
public class RewardAdHandler extends LifecycleHandler {
}

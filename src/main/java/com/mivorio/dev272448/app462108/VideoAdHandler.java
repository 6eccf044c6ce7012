package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's video ad handler; does nothing. */
public class VideoAdHandler extends LifecycleHandler {
}

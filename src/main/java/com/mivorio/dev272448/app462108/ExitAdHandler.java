package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's exit ad handler; does nothing. */
public class ExitAdHandler extends LifecycleHandler {
}

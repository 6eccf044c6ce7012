package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for one of FallbackNetworkController's ad handlers; does nothing. */
public class LifecycleHandlerL extends LifecycleHandler {
}

package com.mivorio.dev272448.app462108;

/** Ad-network stand-in for FallbackNetworkController's offer handler; does nothing. */
public class OfferAdHandler extends LifecycleHandler {
}

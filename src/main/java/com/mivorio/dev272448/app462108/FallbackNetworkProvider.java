package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.view.View;

/**
 * Ad-network stand-in: the fallback network interface that FallbackNetworkController implements.
 */
public interface FallbackNetworkProvider {

    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View outerContainer);
}

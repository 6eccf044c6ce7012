/*
 * Holds process-wide static state for a set of ad handlers and a fallback network index. The three
 * dispatch methods pass an activity's start, resume or pause to each handler slot that is not
 * null, always in the same order, so handlers that were never created are skipped. The instance
 * methods share the static index: resetFallbackIndex rewinds it, and getNextFallbackNetwork
 * advances it before it searches for the next network to load into a container. Because every
 * field is static, all instances read and change the same index and handlers.
 */
package com.mivorio.dev272448.app462108;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkController implements FallbackNetworkProvider {
    /**
     * Set once in the static block below, and used as the inclusive upper bound of the search loop
     * in getNextFallbackNetwork.
     */
    private static final int maxFallbackIndex;                            // The highest fallback index we can go to
    private static final boolean fallbackEnabled = false;         // Is Fallback enabled
    private static final boolean fallbackPaused = false;
    /**
     * Static, so it is shared by every instance. It starts at 0 by int default and moves forward
     * on each call to getNextFallbackNetwork.
     */
    private static int currentFallbackIndex; // Index of the current fallback ad network.
    /**
     * Handler slots. Each is checked for null before use, and in the code here only
     * fallbackAdHandler is created, lazily, in getNextFallbackNetwork.
     */
    private static ActiveFallbackHandler activeHandler;
    private static FallbackStartHandler fallbackStartHandler;
    private static BannerAdHandler bannerHandler;
    private static InterstitialAdHandler interstitialHandler;
    private static NativeAdHandler nativeAdHandler;
    private static FallbackAdHandler fallbackAdHandler;
    private static VideoAdHandler videoAdHandler;
    private static RewardAdHandler rewardAdHandler;
    private static OfferAdHandler offerHandler;
    private static SplashAdHandler splashHandler;
    private static ExitAdHandler exitAdHandler;
    private static int lastCodeC = -1;
    private static int lastCodeD = -1;
    private static int lastCodeE = -1;
    private static int lastCodeF = -1;
    private static int lastCodeG = -1;
    private static int lastCodeH = 0;
    private static int lastCodeI = -1;
    private static int lastCodeJ = -1;
    private static int lastCodeK = -1;
    private static int lastCodeL = -1;
    private static int lastCodeM = -1;
    private static int lastCodeN = -1;
    private static int lastCodeO = -1;
    private static int lastCodeP = -1;
    private static int lastCodeQ = -1;
    private static int lastCodeR = -1;
    private static int lastCodeS = -1;
    private static int lastCodeT = -1;
    private static int lastCodeU = -1;
    private static int lastCodeV = -1;
    private static int lastCodeW = -1;
    private static int lastCodeX = -1;
    private static boolean adsLoaded = false;
    
    static {
        final int highestFallbackNetworkSet = 9;
        
        // With fallbackEnabled false this is Math.max(0, 9) = 9, and with it true Math.max(1, 9)
        // is still 9, so the highest fallback network set decides the bound.
        maxFallbackIndex = Math.max(fallbackEnabled ? 1 : 0, highestFallbackNetworkSet);

    }

    /**
     * Forwards the start to each non-null handler in field declaration order. The resume and pause
     * dispatchers below use the same order.
     */
    static final void dispatchActivityStart(final Activity activity) {
        if(activeHandler != null) {
            activeHandler.onActivityStart(activity);
        }
        if(fallbackStartHandler != null) {
            fallbackStartHandler.onActivityStart(activity);
        }
        if(bannerHandler != null) {
            bannerHandler.onActivityStart(activity);
        }
        if(interstitialHandler != null) {
            interstitialHandler.onActivityStart(activity);
        }
        if(nativeAdHandler != null) {
            nativeAdHandler.onActivityStart(activity);
        }
        if(fallbackAdHandler != null) {
            fallbackAdHandler.onActivityStart(activity);
        }
        if(videoAdHandler != null) {
            videoAdHandler.onActivityStart(activity);
        }
        if(rewardAdHandler != null) {
            rewardAdHandler.onActivityStart(activity);
        }
        if(offerHandler != null) {
            offerHandler.onActivityStart(activity);
        }
        if(splashHandler != null) {
            splashHandler.onActivityStart(activity);
        }
        if(exitAdHandler != null) {
            exitAdHandler.onActivityStart(activity);
        }
    }

    static final void hookB() {}

    /**
     * Same null checks and handler order as dispatchActivityStart, applied to resume.
     */
    static final void dispatchActivityResume(Activity activity) {
        if(activeHandler != null) {
            activeHandler.onActivityResume(activity);
        }
        if(fallbackStartHandler != null) {
            fallbackStartHandler.onActivityResume(activity);
        }
        if(bannerHandler != null) {
            bannerHandler.onActivityResume(activity);
        }
        if(interstitialHandler != null) {
            interstitialHandler.onActivityResume(activity);
        }
        if(nativeAdHandler != null) {
            nativeAdHandler.onActivityResume(activity);
        }
        if(fallbackAdHandler != null) {
            fallbackAdHandler.onActivityResume(activity);
        }
        if(videoAdHandler != null) {
            videoAdHandler.onActivityResume(activity);
        }
        if(rewardAdHandler != null) {
            rewardAdHandler.onActivityResume(activity);
        }
        if(offerHandler != null) {
            offerHandler.onActivityResume(activity);
        }
        if(splashHandler != null) {
            splashHandler.onActivityResume(activity);
        }
        if(exitAdHandler != null) {
            exitAdHandler.onActivityResume(activity);
        }
    }

    static final void hookC() {}

    /**
     * Same null checks and handler order as dispatchActivityStart, applied to pause.
     */
    static final void dispatchActivityPause(Activity activity) {
        if(activeHandler != null) {
            activeHandler.onActivityPause(activity);
        }
        if(fallbackStartHandler != null) {
            fallbackStartHandler.onActivityPause(activity);
        }
        if(bannerHandler != null) {
            bannerHandler.onActivityPause(activity);
        }
        if(interstitialHandler != null) {
            interstitialHandler.onActivityPause(activity);
        }
        if(nativeAdHandler != null) {
            nativeAdHandler.onActivityPause(activity);
        }
        if(fallbackAdHandler != null) {
            fallbackAdHandler.onActivityPause(activity);
        }
        if(videoAdHandler != null) {
            videoAdHandler.onActivityPause(activity);
        }
        if(rewardAdHandler != null) {
            rewardAdHandler.onActivityPause(activity);
        }
        if(offerHandler != null) {
            offerHandler.onActivityPause(activity);
        }
        if(splashHandler != null) {
            splashHandler.onActivityPause(activity);
        }
        if(exitAdHandler != null) {
            exitAdHandler.onActivityPause(activity);
        }
    }

    static final void hookD() {
    }

    /*
     * Resets the fallback index to 0.
     */
    @Override
    public final void resetFallbackIndex() {
        // After this, the next getNextFallbackNetwork call starts its search at index 1.
        currentFallbackIndex = 0;
    }

    /*
     * (non-Javadoc)
     * @see FallbackNetworkProvider#getNextFallbackNetwork(android.app.Activity, View)
     */
    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View outerContainer) {
        // Without an outer container there is nowhere to look up an ad container, so the index is
        // left unchanged.
        if (outerContainer != null) {

            // The index is advanced before the loop, even if nothing matches, so repeated calls
            // keep moving forward. For example, from 0 this call searches indexes 1 through 9.
            final int startValue = currentFallbackIndex + 1;
            currentFallbackIndex = startValue;
            for (int i = startValue; i <= maxFallbackIndex; i++) {
                if (fallbackEnabled && i == -1) {
                    currentFallbackIndex = i;
                    if(fallbackAdHandler == null) {
                        // Created on first use and reused on later calls.
                        fallbackAdHandler = new FallbackAdHandler();
                    }
                    // Gives the handler a reference back to this provider and marks it as a
                    // fallback load.
                    fallbackAdHandler.fallbackProvider = this;
                    fallbackAdHandler.isFallback = true;
                    // Looks up the handler's own container inside the outer view. If there is
                    // none, no ad is loaded, but the loop still stops.
                    final View adContainer = ViewUtils.findContainer(outerContainer, fallbackAdHandler.getContainerId());
                    if (adContainer != null) {
                        fallbackAdHandler.loadAd(activity, adContainer);
                    }
                    break;
                }
            }
        }
    }

}

package com.mivorio.dev272448.app462108;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links for the store this build targets.
 */
public final class MarketHelper {
    /**
     * The store this build targets: "play" (default), "amazon" or "samsung", from the system
     * property mivorio.market.
     */
    static String market = System.getProperty("mivorio.market", "play");

    private MarketHelper() {
    }

    public static boolean isAmazonMarket() {
        return "amazon".equals(market);
    }

    public static boolean isSamsungMarket() {
        return "samsung".equals(market);
    }

    /**
     * The Amazon app path for a store sublink ("details?id=pkg" gives "android?p=pkg"), or "" when
     * the sublink names no package.
     */
    public static String getAmazonAppPath(String sublink) {
        // For "details?id=pkg&hl=en" the id is "pkg", which gives "android?p=pkg". A sublink such
        // as "search?q=x", or one with an empty id, gives "".
        String pkg = sublink.startsWith("details?") ? Uri.parse(sublink).getQueryParameter("id") : null;
        return pkg != null && pkg.length() > 0 ? "android?p=" + pkg : "";
    }

    /** The Samsung store link for a store sublink, or "" when the sublink names no package. */
    public static String getSamsungLink(Context context, String sublink) {
        // Only "details?" sublinks that carry a non-empty id produce a link.
        String pkg = sublink.startsWith("details?") ? Uri.parse(sublink).getQueryParameter("id") : null;
        return pkg != null && pkg.length() > 0 ? getSamsungAppLink(pkg) : "";
    }

    public static String getSamsungAppLink(String pkg) {
        return "samsungapps://ProductDetail/" + pkg;
    }

    /**
     * Opens the app link, or the web link when nothing handles the app link. The context may be
     * the application's, hence a new task.
     */
    public static void openMarketLink(Context context, String appLink, String webLink) {
        try {
            context.startActivity(viewIntent(appLink));
        } catch (ActivityNotFoundException e) {
            // The web link is not guarded, so if nothing can open it either,
            // ActivityNotFoundException reaches the caller.
            context.startActivity(viewIntent(webLink));
        }
    }

    private static Intent viewIntent(String link) {
        // NEW_TASK is required when starting from a non-activity context such as the
        // application's.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}

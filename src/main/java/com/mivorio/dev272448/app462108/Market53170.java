/*
 * Opens an app-store page named by a string resource. The link is rewritten into the Amazon,
 * Samsung or Google Play form, depending on which store MarketHelper reports, and a primary and a
 * fallback URI are passed to MarketHelper.openMarketLink.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market53170 {
    public void runIntent(final Context context) {
        final Resources res = context.getApplicationContext().getResources();
        final String link = res.getString(R.string.Market53170_sublink);

        if (MarketHelper.isAmazonMarket()) {
            final String amazonId = MarketHelper.getAmazonAppPath(link);
            // An empty id from getAmazonAppPath means the link could not be mapped, so a toast is
            // shown instead of opening anything.
            if (amazonId.length() > 0) {
                MarketHelper.openMarketLink(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketHelper.isSamsungMarket()) {
            final String storeUrl = MarketHelper.getSamsungLink(context, link);
            // A null or empty Samsung link ends the call silently, with no toast.
            if (storeUrl != null && !storeUrl.equals("")) {
                MarketHelper.openMarketLink(context, storeUrl, storeUrl);
            }
        } else {
            String marketLink = "", fallbackLink = "";

            if (link.startsWith("details?") || link.startsWith("developer?")) {
                marketLink = "market://" + link;
                fallbackLink = "http://play.google.com/store/apps/" + link;
            } else if (link.startsWith("dev?")) {
                marketLink = "market://" + link;
                fallbackLink = "https://play.google.com/store/apps/" + link;
            } else {
                marketLink = "market://" + link;
                fallbackLink = "http://play.google.com/store/" + link;
            }
            MarketHelper.openMarketLink(context, marketLink, fallbackLink);
        }
    }
}

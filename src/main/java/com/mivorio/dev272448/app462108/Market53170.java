package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Opens the store page named by the Market53170_sublink string resource, choosing the store the
 * build targets. Each branch hands openMarketLink an app-scheme link first and a web link as the
 * second argument.
 */
public class Market53170 {
    public void runIntent(final Context context) {
        final Resources res = context.getApplicationContext().getResources();
        final String link = res.getString(R.string.Market53170_sublink);

        if (MarketHelper.isAmazonMarket()) {
            final String appPkg = MarketHelper.getAmazonAppPath(link);
            // An empty path means the link could not be mapped to an Amazon app path, so only a
            // toast is shown.
            if (appPkg.length() > 0) {
                MarketHelper.openMarketLink(context, "amzn://apps/" + appPkg, "http://www.amazon.com/gp/mas/dl/" + appPkg);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketHelper.isSamsungMarket()) {
            final String sPlink = MarketHelper.getSamsungLink(context, link);
            // A null or empty Samsung link ends the call silently, with no toast, unlike the
            // Amazon branch.
            if (sPlink != null && !sPlink.equals("")) {
                MarketHelper.openMarketLink(context, sPlink, sPlink);
            }
        } else {
            String pLink = "", wLink = "";

            // The prefix decides the web path. "details?" and "developer?" go under store/apps
            // over http, "dev?" goes under store/apps over https, and anything else goes directly
            // under store/.
            if (link.startsWith("details?") || link.startsWith("developer?")) {
                pLink = "market://" + link;
                wLink = "http://play.google.com/store/apps/" + link;
            } else if (link.startsWith("dev?")) {
                pLink = "market://" + link;
                wLink = "https://play.google.com/store/apps/" + link;
            } else {
                pLink = "market://" + link;
                wLink = "http://play.google.com/store/" + link;
            }
            MarketHelper.openMarketLink(context, pLink, wLink);
        }
    }
}

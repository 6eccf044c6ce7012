/*
 * Opens a store page for the sublink held in a string resource. It picks the Amazon, Samsung or
 * Google Play form depending on which market MarketHelper reports, and gives MarketHelper a web
 * link as the fallback.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market53169 {
	public void runIntent(Context context) {
		Resources resources = context.getApplicationContext().getResources();
		String sublink = resources.getString(R.string.Market53169_sublink);

		if (MarketHelper.isAmazonMarket()) {
			String amazonId = MarketHelper.getAmazonAppPath(sublink);
			// An empty Amazon id shows a toast instead of opening anything.
			if (amazonId.length() > 0) {
				MarketHelper.openMarketLink(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}

		else if (MarketHelper.isSamsungMarket()) {
			String storeUrl = MarketHelper.getSamsungLink(context, sublink);
			// For Samsung, a null or empty link does nothing and shows no toast; the same link is
			// used as both primary and fallback.
			if (storeUrl != null && !storeUrl.equals("")) {
				MarketHelper.openMarketLink(context, storeUrl, storeUrl);
			}
		}

        else {
            // The sublink is appended to the market scheme. The fallback puts sublinks starting
            // details? or developer? under the web store's store/apps path over http, and dev?
            // under the same path over https. Any other sublink goes directly under store.
            String marketLink = "market://" + sublink;
            String fallbackLink;
            if (sublink.startsWith("details?")) {
                fallbackLink = "http://play.google.com/store/apps/" + sublink;
            }
            else if (sublink.startsWith("developer?")) {
                fallbackLink = "http://play.google.com/store/apps/" + sublink;
            }
            else if (sublink.startsWith("dev?")) {
                fallbackLink = "https://play.google.com/store/apps/" + sublink;
            }
            else {
                fallbackLink = "http://play.google.com/store/" + sublink;
            }

            MarketHelper.openMarketLink(context, marketLink, fallbackLink);
        }
	}
}

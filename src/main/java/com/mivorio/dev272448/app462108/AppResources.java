package com.mivorio.dev272448.app462108;

import android.content.Context;

/**
 * The app's title, as used in share texts.
 */
public final class AppResources {

    private AppResources() {
    }

    /**
     * The context is not used; the id is always R.string.app_name.
     */
    public static int getTitleId(Context context) {
        return R.string.app_name;
    }

    public static String getTitle(Context context, int titleId) {
        return context.getString(titleId);
    }
}

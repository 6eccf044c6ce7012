package com.mivorio.dev272448.app462108;

import android.view.View;

/**
 * View helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The view with the given id inside container (or container itself when it has that id);
     * container when there is none.
     */
    public static View findContainer(View container, int id) {
        View view = container.findViewById(id);
        // Falls back to container, so the result is never null for a non-null container.
        return view != null ? view : container;
    }
}

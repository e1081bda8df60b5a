/** Stand-in for Baidu's ViewUtils (com.baidu.mobads.container.util, not served): whether a view is showing. */
package com.baidu.mobads.container.util;

import android.view.View;

public final class ViewUtils {
    /** View.VISIBLE when the view and all its ancestors are visible and it is attached, else View.INVISIBLE. */
    public static int getVisibleState(View view) {
        return view.isShown() ? View.VISIBLE : View.INVISIBLE;
    }
}

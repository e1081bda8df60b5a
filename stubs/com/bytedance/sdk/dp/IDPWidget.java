/** Stand-in for the short-video SDK's widget (not served). */
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    /** False while the widget wants to handle back itself. */
    boolean canBackPress();

    /** Back to the top of the feed and load it again. */
    void backRefresh();

    void destroy();
}

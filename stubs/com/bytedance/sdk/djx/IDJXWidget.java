/** Stand-in for the DJX SDK's widget (not served): a player fragment plus its episode position. */
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    /** 1-based episode being shown. */
    int getCurrentDramaIndex();

    /** Jumps to an episode (1-based); a locked one goes through the unlock flow. */
    void setCurrentDramaIndex(int index);
}

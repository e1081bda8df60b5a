/** Stand-in for the DJX SDK's host-made page (ad page) in the detail feed (not served). */
package com.bytedance.sdk.djx;

import android.view.View;

public interface IDJXCustomView {
    void notifyListener(IDJXNotifyListener listener);

    void createHolder(int position, int index);

    View bindHolder(int position, int index);

    void selectHolder(int position, int index);

    void onDestroy();

    /** Handed to the custom view by the SDK. */
    interface IDJXNotifyListener {
    }
}

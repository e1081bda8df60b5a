/** Stand-in for the DJX SDK's provider of host-made ad pages in the drama detail feed (not served). */
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.IDJXCustomView;

import java.util.List;

public interface IDJXDramaAdCustomProvider {
    /** Page positions (0 = the first page shown) where an ad page is put. */
    List<Integer> getDetailDrawAdPositions();

    IDJXCustomView getDetailAdDrawView();
}

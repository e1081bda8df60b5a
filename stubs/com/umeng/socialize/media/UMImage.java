/** Stand-in for the Umeng share SDK's UMImage (not served): an image (here a URL) to share or to use as a thumbnail. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String imageUrl;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String toUrl() {
        return imageUrl;
    }
}

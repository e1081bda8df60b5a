// Stand-in for YdSDK's feature.Size (not served): a width and height in pixels.
package com.fl.saas.common.util.feature;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

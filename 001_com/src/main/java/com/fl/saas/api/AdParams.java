/*
 * Holds one ad request's display parameters, built once through the nested Builder and read
 * afterwards through getters only. The Builder takes the slot key in its constructor, and each
 * setter fills one field and returns the same Builder so calls can be chained. Any field left
 * unset keeps Java's default of zero or false. build() copies every Builder field into the final
 * fields of a new AdParams, and only the express height is adjusted on the way out.
 */
package com.fl.saas.api;

/**
 * 描述：广告参数
 */
public class AdParams {
    /**
     * FLADSlotBean的key
     */
    private final String key;
    /**
     * 模板广告的宽度，单位是dp
     * 【做模版广告的时候 必传】
     */
    private final float expressWidth;
    /**
     * 模板广告的高度，单位是dp
     * 当expressAutoHeight == true，此当参数不再生效
     * 当expressAutoHeight == false,值<=0时(即值为0或者负数)，默认高度为auto，根据宽度自适应，值为正数时，以此值为准
     */
    private final float expressHeight;
    /**
     * 模板广告的高度是否自适应
     * 此配置与expressHeight相关，当expressAutoHeight == false，ExpressHeight=0或负数时同样根据宽度自适应，默认值为false
     * 此参数主要用于信息流类型，模板广告高度根据后台模板样式进行自适应
     */
    private final boolean expressAutoHeight;
    /**
     * 期望开屏图片的宽度 如果不传，会采用设备宽度
     */
    private final int imageAcceptedWidth;
    /**
     * 期望开屏图片的高度 如果不传，会采用设备高度
     */
    private final int imageAcceptedHeight;
    /**
     * 信息流全面屏-是否铺满父容器的宽度
     */
    private final boolean expressFullWidth;
    /**
     * 视频广告是否使用SurfaceView渲染广告，哪些广告支持SurfaceView的看广告接入手册
     * 注意，除非有视频类型的广告，否则最好设为false，SurfaceView会导致创意显示不出来
     */
    private final boolean useSurfaceView;

    /**
     * Only Builder.build() can call this private constructor. Each Builder value is copied into a
     * final field, so changing the Builder after build() leaves this instance unchanged.
     */
    private AdParams(Builder builder) {
        key = builder.key;
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
        imageAcceptedWidth = builder.imageAcceptedWidth;
        imageAcceptedHeight = builder.imageAcceptedHeight;
        expressAutoHeight = builder.expressAutoHeight;
        expressFullWidth = builder.expressFullWidth;
        useSurfaceView = builder.useSurfaceView;
    }

    /**
     * A negative height is clamped to 0 here, so callers only ever see 0 or a positive value. For
     * example, a stored -1 reads back as 0, which the field rules treat as a height derived from
     * the width.
     */
    public float getExpressHeight() {
        return expressHeight < 0 ? 0 : expressHeight;
    }

    public float getExpressWidth() {
        return expressWidth;
    }

    public int getImageAcceptedHeight() {
        return imageAcceptedHeight;
    }

    public int getImageAcceptedWidth() {
        return imageAcceptedWidth;
    }

    public String getKey() {
        return key;
    }

    public boolean isExpressAutoHeight() {
        return expressAutoHeight;
    }

    public boolean isExpressFullWidth() {
        return expressFullWidth;
    }

    public boolean isUseSurfaceView() {
        return useSurfaceView;
    }

    /**
     * Each call to build() makes a new, independent AdParams from the current values, so one
     * Builder can produce several instances that differ only in what was set between calls.
     */
    public static class Builder {
        private final String key;
        private float expressWidth;
        private float expressHeight;
        private boolean expressAutoHeight;
        private boolean expressFullWidth;
        private int imageAcceptedWidth;
        private int imageAcceptedHeight;
        private boolean useSurfaceView;

        /**
         * The key is the only value the Builder requires up front. It is stored as given, with no
         * null or empty check.
         */
        public Builder(String key) {
            this.key = key;
        }

        public AdParams build() {
            return new AdParams(this);
        }

        /**
         * 模板广告的高度—>auto，内部会根据较入的key，根据后台配置的模板广告样式，直接算出宽高比，无论此时后台用的是否是模板广告
         */
        public Builder setExpressAutoHeight() {
            // This is the same as calling setExpressAutoHeight(true).
            expressAutoHeight = true;
            return this;
        }

        /**
         * 模板广告的高度
         * default false 【true模板广告的高度—>auto】
         */
        public Builder setExpressAutoHeight(boolean expressAutoHeight) {
            this.expressAutoHeight = expressAutoHeight;
            return this;
        }

        /**
         * 信息流全面屏-是否铺满父容器的宽度
         */
        public Builder setExpressFullWidth() {
            // This is the same as calling setExpressFullWidth(true).
            expressFullWidth = true;
            return this;
        }

        /**
         * 信息流全面屏-是否铺满父容器的宽度
         * default false
         */
        public Builder setExpressFullWidth(boolean expressFullWidth) {
            this.expressFullWidth = expressFullWidth;
            return this;
        }

        /**
         * 模板广告的高度 <=0 -> auto 此方法针对信息流类型，信息流会根据后台配置的模板广告样式自适应
         *
         * @param expressHeight 单位DP
         */
        public Builder setExpressHeight(float expressHeight) {
            // The value is stored unchanged, including negative values. Clamping to 0 happens only
            // when getExpressHeight() reads it.
            this.expressHeight = expressHeight;
            return this;
        }

        /**
         * 模板广告的宽度，单位是dp
         * 【做模版广告的时候 必传】
         *
         * @param expressWidth 单位dp
         */
        public Builder setExpressWidth(float expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        /**
         * 希望获取开屏的高度
         *
         * @param imageAcceptedHeight 单位PX
         */
        public Builder setImageAcceptedHeight(int imageAcceptedHeight) {
            // Unlike the express sizes, which are in dp, this value is in pixels. It stays 0 if
            // never called.
            this.imageAcceptedHeight = imageAcceptedHeight;
            return this;
        }

        /**
         * 希望获取开屏的宽度
         *
         * @param imageAcceptedWidth 单位PX
         */
        public Builder setImageAcceptedWidth(int imageAcceptedWidth) {
            // This value is in pixels, and it stays 0 if never called.
            this.imageAcceptedWidth = imageAcceptedWidth;
            return this;
        }

        /**
         * 视频广告是否使用SurfaceView渲染广告，哪些广告支持SurfaceView的看广告接入手册
         * 注意，除非有视频类型的广告，否则最好设为false，SurfaceView会导致创意显示不出来
         * default false
         */
        public Builder setUseSurfaceView(boolean useSurfaceView) {
            this.useSurfaceView = useSurfaceView;
            return this;
        }
    }
}

// Stand-in for YdSDK's AdSource (not served): one ad network slot of an ad place, as the config server gives it.
package com.fl.saas.common.saas.bean;

public class AdSource {
    public int mAdv_id;
    public String mTagid;
    public String place_id;
    public String req_id;
    public int price;
    public int adHierarchy;
    public int c2sSumNum;
    public boolean isTop;
    public boolean isSDKBidAd;
    public boolean isApiBidAd;
    public boolean isC2SBidAd;
    public boolean isBottomAd;

    public int getPrice() {
        return price;
    }

    public int getAdvPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "AdSource{adv=" + mAdv_id + ", tag=" + mTagid + ", price=" + price + "}";
    }
}

/**
 * Stand-in for the GDT (Tencent Youlianghui) SDK's SplashAD (not served): the project only reads a GDT
 * splash handed to it for bidding reports (network name, eCPM, loss notice). The stand-in is a GDT ad
 * with no known price; the loss notice is dropped (no network).
 */
package com.qq.e.ads.splash;

public class SplashAD {

    public String getAdNetWorkName() {
        return "gdt";
    }

    /** eCPM in cents; -1 = unknown. */
    public int getECPM() {
        return -1;
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }
}

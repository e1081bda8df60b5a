/** Stand-in for the GDT (Tencent Youlianghui) SDK's DownAPPConfirmPolicy (not served): whether a download ad asks first. */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    NOConfirm
}

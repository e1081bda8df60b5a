/** Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served): the options a Builder gives a popup. */
package com.lxj.xpopup.core;

public class PopupInfo {
    public Boolean isDismissOnBackPressed = true;
    public Boolean isDismissOnTouchOutside = true;

    public PopupInfo copy() {
        PopupInfo info = new PopupInfo();
        info.isDismissOnBackPressed = isDismissOnBackPressed;
        info.isDismissOnTouchOutside = isDismissOnTouchOutside;
        return info;
    }
}

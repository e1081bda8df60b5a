/**
 * Stand-in for the Umeng share SDK's ShareAction (not served): builds a share to one platform.
 * share() hands the link (or image) to the platform's app (WeChat for WEIXIN / WEIXIN_CIRCLE, QQ for QQ / QZONE) with an
 * ACTION_SEND intent and calls back onStart, then onResult; with that app not installed, onError as the real SDK does.
 * Callbacks arrive on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        final String pkg = target == SHARE_MEDIA.QQ || target == SHARE_MEDIA.QZONE ? "com.tencent.mobileqq" : "com.tencent.mm";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart(target);
                try {
                    activity.getPackageManager().getPackageInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    if (listener != null) listener.onError(target, new Throwable("错误码：2008 错误信息：没有安装应用"));
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType(web != null ? "text/plain" : "image/*");
                if (web != null) {
                    send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle()).putExtra(Intent.EXTRA_TEXT, web.getDescription() + "\n" + web.toUrl());
                }
                UMImage picture = web != null ? web.getThumbImage() : image;
                if (picture != null) send.putExtra(Intent.EXTRA_STREAM, Uri.parse(picture.toUrl()));
                activity.startActivity(send);
                // onResult fires as soon as the intent starts, whatever the user then does, and
                // onCancel is never called; the Umeng SDK reports the outcome after the platform
                // app returns.
                if (listener != null) listener.onResult(target);
            }
        });
    }
}

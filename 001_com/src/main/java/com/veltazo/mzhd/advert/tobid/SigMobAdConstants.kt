/*
 * Groups SigMob ad identifiers as compile-time string constants: an app id plus slot ids for
 * splash, reward, interstitial, native and draw placements.
 */
package com.veltazo.mzhd.advert.tobid

/**
 * Const values are inlined where used, so changing one needs callers recompiled.
 */
object SigMobAdConstants {
    /**
     * sigomb appId*/

    public const val SIGMOB_APPID="YOUR_SIGMOB_APP_ID"
    /**
     * sigomb开屏id*/
    public const val SM_Splash_Code = "3419411773945289"

    /**
     * sigomb激励id*/
    public const val SM_Reward_Code = "7978176972776419"

    /**
     * sigomb插屏2id*/
    public const val SM_NewInter_Code = "4435795375787710"


    /**
     * sigomb信息流id*/
    public const val SM_Native_Code = "5798457659717136"
    /**
     * sigomb 抖音信息流id*/
    public const val SM_Draw_Code = ""

}

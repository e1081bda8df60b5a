/*
 * Keeps a per-day request count for five ad formats. Each format's count sits in memory as a JSON
 * object holding a count and a timestamp, and is mirrored as a string in SharedPreferences.
 * loadCounts must run first: it reads or creates each entry and zeroes any entry whose timestamp
 * falls on an earlier calendar day. incrementCount and getCount pick the entry by the request's ad
 * type, and they do nothing or return 0 until loadCounts has set that entry. Each increment
 * rewrites the timestamp and saves the whole object, so the stored day is the day of the latest
 * increment.
 */
package com.velrilio.sdk.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.czhj.sdk.common.ClientMetadata;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.utils.PreferenceUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class DailyAdCounter {

    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * built object.
     */
    private static volatile DailyAdCounter instance;

    /**
     * Assigned only by loadCounts, before any of the JSON objects below are assigned. This is what
     * lets incrementCount write through it after checking only that the format's object is
     * non-null.
     */
    private SharedPreferences prefs;
    /**
     * Each of these five objects holds {"number": count, "time": epoch millis}, and each stays
     * null until loadCounts assigns it.
     */
    private JSONObject splashCountJson;
    private JSONObject bannerCountJson;
    private JSONObject rewardCountJson;
    private JSONObject nativeCountJson;
    private JSONObject interstitialCountJson;
    /**
     * These are the preference keys, one per ad format, followed by the two field names used
     * inside every stored JSON object.
     */
    private String splashKey = "splash_num";
    private String bannerKey = "banner_num";
    private String rewardKey = "reward_num";
    private String nativeKey = "native_num";
    private String interstitialKey = "interstitial_num";
    private String timeKey = "time";
    private String numberKey = "number";


    public static DailyAdCounter getInstance() {

        if (instance == null) {
            synchronized (DailyAdCounter.class) {
                if (instance == null) {
                    instance = new DailyAdCounter();
                }
            }
        }
        return instance;
    }

    private DailyAdCounter(){

    }

    /**
     * Reads the five stored entries in a fixed order: splash, banner, interstitial, reward,
     * native. An empty or absent value becomes a fresh {number 0, time now}, which is saved at
     * once. A stored value from an earlier day is zeroed in memory only, and that reset reaches
     * storage on the next incrementCount for that format. Calling this again re-reads storage and
     * replaces the in-memory objects.
     */
    public void loadCounts(){
        try {
            prefs = PreferenceUtils.getSharedPreferences(ClientMetadata.getInstance().getContext());
            String splashCache = prefs.getString(splashKey, "");
            if (TextUtils.isEmpty(splashCache)){
                splashCountJson = new JSONObject();
                splashCountJson.put(numberKey, 0);
                splashCountJson.put(timeKey, System.currentTimeMillis());
                prefs.edit().putString(splashKey, splashCountJson.toString()).apply();
            } else{
                splashCountJson = new JSONObject(splashCache);
                // optLong gives 0 when "time" is missing, which falls in 1970 and so counts as a
                // past day, forcing a reset. Example: a stored {"number":3,"time":yesterday} loads
                // as {"number":0,"time":now}, so getCount returns 0.
                long splashLastRequestTime = splashCountJson.optLong(timeKey);
                boolean isSameDay = isSameDay(splashLastRequestTime);
                if (!isSameDay){
                    splashCountJson.put(numberKey, 0);
                    splashCountJson.put(timeKey, System.currentTimeMillis());
                }
            }

            String bannerCache = prefs.getString(bannerKey, "");
            if (TextUtils.isEmpty(bannerCache)){
                bannerCountJson = new JSONObject();
                bannerCountJson.put(numberKey, 0);
                bannerCountJson.put(timeKey, System.currentTimeMillis());
                prefs.edit().putString(bannerKey, bannerCountJson.toString()).apply();
            }else{
                bannerCountJson = new JSONObject(bannerCache);
                long bannerLastRequestTime = bannerCountJson.optLong(timeKey);
                boolean isSameDay = isSameDay(bannerLastRequestTime);
                if (!isSameDay){
                    bannerCountJson.put(numberKey, 0);
                    bannerCountJson.put(timeKey, System.currentTimeMillis());
                }
            }

            String interstitialCache = prefs.getString(interstitialKey, "");
            if (TextUtils.isEmpty(interstitialCache)){
                interstitialCountJson = new JSONObject();
                interstitialCountJson.put(numberKey, 0);
                interstitialCountJson.put(timeKey, System.currentTimeMillis());
                prefs.edit().putString(interstitialKey, interstitialCountJson.toString()).apply();
            }else{
                interstitialCountJson = new JSONObject(interstitialCache);
                long interstitialLastRequestTime = interstitialCountJson.optLong(timeKey);
                boolean isSameDay = isSameDay(interstitialLastRequestTime);
                if (!isSameDay){
                    interstitialCountJson.put(numberKey, 0);
                    interstitialCountJson.put(timeKey, System.currentTimeMillis());
                }
            }

            String rewardCache = prefs.getString(rewardKey, "");
            if (TextUtils.isEmpty(rewardCache)){
                rewardCountJson = new JSONObject();
                rewardCountJson.put(numberKey, 0);
                rewardCountJson.put(timeKey, System.currentTimeMillis());
                prefs.edit().putString(rewardKey, rewardCountJson.toString()).apply();
            } else{
                rewardCountJson = new JSONObject(rewardCache);
                long rewardLastRequestTime = rewardCountJson.optLong(timeKey);
                boolean isSameDay = isSameDay(rewardLastRequestTime);
                if (!isSameDay){
                    rewardCountJson.put(numberKey, 0);
                    rewardCountJson.put(timeKey, System.currentTimeMillis());
                }
            }

            String nativeCache = prefs.getString(nativeKey, "");
            if (TextUtils.isEmpty(nativeCache)){
                nativeCountJson = new JSONObject();
                nativeCountJson.put(numberKey, 0);
                nativeCountJson.put(timeKey, System.currentTimeMillis());
                prefs.edit().putString(this.nativeKey, nativeCountJson.toString()).apply();
            }else{
                nativeCountJson = new JSONObject(nativeCache);
                long nativeLastRequestTime = nativeCountJson.optLong(timeKey);
                boolean isSameDay = isSameDay(nativeLastRequestTime);
                if (!isSameDay){
                    nativeCountJson.put(numberKey, 0);
                    nativeCountJson.put(timeKey, System.currentTimeMillis());
                }
            }
        }catch (Exception e){
            // A parse failure stops the remaining entries from loading. Those later fields keep
            // their earlier value, which is null on the first call, so their counts read 0 and
            // their increments are dropped.
            e.printStackTrace();
        }
    }

    /**
     * Compares year, month and day of month in the device's default time zone. Example: 23:59 and
     * 00:01 of the next day count as different days even though they are two minutes apart, while
     * any two times on the same date match.
     */
    private boolean isSameDay(long lastTime){
        Calendar now = Calendar.getInstance();
        Calendar inTime = Calendar.getInstance();
        inTime.setTimeInMillis(lastTime);
        return now.get(Calendar.YEAR) == inTime.get(Calendar.YEAR) && now.get(Calendar.MONTH) == inTime.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) == inTime.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Maps the request's ad type to its entry (2 splash, 7 banner, 1 reward, 4 interstitial, 5
     * native), adds one, stamps the current time and saves asynchronously through apply. Any other
     * type, and any entry not yet loaded, is ignored. The day check does not run here, so a count
     * loaded before midnight keeps growing after it until loadCounts runs again.
     */
    public void incrementCount(WindMillAdRequest windMillAdRequest){
        try {
            int adType = windMillAdRequest.getAdType();
            if (adType == 2){ // splash
                if (splashCountJson != null){
                    // optInt falls back to 0 when the number is missing or not numeric. Example: a
                    // stored 4 becomes 5 and is saved as {"number":5,...}.
                    int count = splashCountJson.optInt(numberKey, 0);
                    count += 1;
                    splashCountJson.put(numberKey, count);
                    splashCountJson.put(timeKey, System.currentTimeMillis());
                    prefs.edit().putString(splashKey, splashCountJson.toString()).apply();
                }
            }else if (adType == 7){ // banner
                if (bannerCountJson != null){
                    int count = bannerCountJson.optInt(numberKey, 0);
                    count += 1;
                    bannerCountJson.put(numberKey, count);
                    bannerCountJson.put(timeKey, System.currentTimeMillis());
                    prefs.edit().putString(bannerKey, bannerCountJson.toString()).apply();
                }
            }else if (adType == 1){ // reward
                if (rewardCountJson != null){
                    int count = rewardCountJson.optInt(numberKey, 0);
                    count += 1;
                    rewardCountJson.put(numberKey, count);
                    rewardCountJson.put(timeKey, System.currentTimeMillis());
                    prefs.edit().putString(rewardKey, rewardCountJson.toString()).apply();
                }
            }else if(adType == 4){ // interstitial
                if (interstitialCountJson != null){
                    int count = interstitialCountJson.optInt(numberKey, 0);
                    count += 1;
                    interstitialCountJson.put(numberKey, count);
                    interstitialCountJson.put(timeKey, System.currentTimeMillis());
                    prefs.edit().putString(interstitialKey, interstitialCountJson.toString()).apply();
                }
            } else if (adType == 5){ // native
                if (nativeCountJson != null){
                    int count = nativeCountJson.optInt(numberKey, 0);
                    count += 1;
                    nativeCountJson.put(numberKey, count);
                    nativeCountJson.put(timeKey, System.currentTimeMillis());
                    prefs.edit().putString(nativeKey, nativeCountJson.toString()).apply();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the in-memory count for the request's ad type, using the same type codes as
     * incrementCount. Because it reads memory, it already reflects a day reset made by loadCounts
     * before that reset is saved. Unknown types, unloaded entries and exceptions all yield 0.
     */
    public int getCount(WindMillAdRequest windMillAdRequest){
        try {
            int adType = windMillAdRequest.getAdType();
            if (adType == 2){ // splash
                if (splashCountJson != null){
                    return splashCountJson.optInt(numberKey, 0);
                }
            }else if (adType == 7){ // banner
                if (bannerCountJson != null){
                    return bannerCountJson.optInt(numberKey, 0);
                }
            }else if (adType == 1){ // reward
                if (rewardCountJson != null){
                    return rewardCountJson.optInt(numberKey, 0);
                }
            } else if(adType == 4){ // interstitial
                if (interstitialCountJson != null){
                    return interstitialCountJson.optInt(numberKey, 0);
                }
            } else if (adType == 5){ // native
                if (nativeCountJson != null){
                    return nativeCountJson.optInt(numberKey, 0);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}

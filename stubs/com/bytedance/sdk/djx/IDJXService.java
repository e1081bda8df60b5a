/**
 * Stand-in for the DJX SDK's data service (not served). Answers come from the drama catalog shipped
 * with the stand-in (drama_catalog.json) and from what the user did in this process (favourites,
 * episode likes, watch history, unlocked episodes). Callbacks come on the main thread; pages are 1-based.
 * Favourites and likes are also posted as proguard.aj.f / aj.g actions on the bus (proguard.bg.a).
 */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXOthers;

import java.util.List;
import java.util.Map;

public interface IDJXService {

    /** The dramas with these ids, in the same order (unknown ids are left out). */
    void requestDrama(List<Long> dramaIds, IDJXDramaCallback callback);

    void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback);

    void requestDramaByCategory(String category, int page, int count, IDJXDramaCallback callback);

    void requestDramaCategoryList(IDJXDramaCategoryCallback callback);

    /** Title (and, when fuzzy, description/category) search. */
    void searchDrama(String query, boolean isFuzzy, int page, int count, IDJXDramaCallback callback);

    /** Watched dramas, most recent first; each drama's index is the last episode watched. */
    void getDramaHistory(int page, int count, IDJXDramaCallback callback);

    /** Favourite dramas, most recently added first. */
    void getFavorList(int page, int count, IDJXDramaCallback callback);

    /** Adds/removes a favourite; onSuccess gets the new state (Boolean). */
    void favorDrama(long dramaId, boolean favor, IDJXCallback<Object> callback);

    /** Likes/unlikes one episode; onSuccess gets the new state (Boolean). */
    void likeEpisode(long dramaId, int index, boolean like, IDJXCallback<Object> callback);

    /** The drama's episode feed (proguard.h.c): episodes, the drama, each episode's lock / like status. */
    void requestDramaFeed(long dramaId, IDJXCallback<com.bytedance.sdk.djx.proguard.h.c> callback);

    /** The drama's liked episodes (proguard.h.e): episode index (Integer) -> true. */
    void requestLikedEpisodes(long dramaId, IDJXCallback<com.bytedance.sdk.djx.proguard.h.e> callback);

    /** The drama's favourite state (proguard.h.h carrying h.g). */
    void requestFavorState(long dramaId, IDJXCallback<com.bytedance.sdk.djx.proguard.h.h> callback);

    interface IDJXDramaCallback {
        void onError(int code, String msg);

        /** extra: "total" (Integer) = number of matches before paging, "page", "count". */
        void onSuccess(List<DJXDrama> dramas, Map<String, Object> extra);
    }

    interface IDJXDramaCategoryCallback {
        void onError(int code, String msg);

        void onSuccess(List<String> categories);
    }

    interface IDJXCallback<T> {
        void onError(int code, String msg);

        void onSuccess(T data, DJXOthers others);
    }
}

/**
 * Part of the DJX SDK stand-in (not served): the drama catalog read from drama_catalog.json plus what the
 * user did in this process (favourites, episode likes, watch history, unlocked episodes). It is the
 * IDJXService returned by DJXSdk.service(); callbacks come on the main thread. Favourites and likes are
 * posted on the SDK's bus (proguard.bg.a) as proguard.aj.f / aj.g actions; feeds answer proguard.h responses.
 */
package com.bytedance.sdk.djx.core;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXEpisodeStatus;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.proguard.h.c;
import com.bytedance.sdk.djx.proguard.h.e;
import com.bytedance.sdk.djx.proguard.h.g;
import com.bytedance.sdk.djx.proguard.h.h;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class DramaStore implements IDJXService {
    public static final int ERROR_NOT_STARTED = -1;
    public static final int ERROR_BAD_ARGUMENT = -2;

    private static final class Entry {
        long id;
        String title;
        String coverImage;
        String desc;
        String type;
        int status;
        int total;
        int favoriteCount;
    }

    private final Map<Long, Entry> catalog = new LinkedHashMap<>();
    private final LinkedHashSet<Long> favorites = new LinkedHashSet<>();
    private final Set<String> likes = new HashSet<>();
    /** drama id -> last episode watched; iteration order = oldest first. */
    private final LinkedHashMap<Long, Integer> history = new LinkedHashMap<>();
    private final Map<Long, TreeSet<Integer>> unlocked = new HashMap<>();

    public synchronized boolean isLoaded() {
        return !catalog.isEmpty();
    }

    public synchronized void load(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        JSONArray array = new JSONArray(bytes.toString("UTF-8"));
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Entry e = new Entry();
            e.id = o.getLong("id");
            e.title = o.getString("title");
            e.coverImage = o.optString("cover_image");
            e.desc = o.optString("desc");
            e.type = o.optString("type");
            e.status = o.optInt("status");
            e.total = o.getInt("total");
            e.favoriteCount = o.optInt("favorite_count");
            catalog.put(e.id, e);
        }
    }

    // ---- state used by the player widgets ----

    /** A fresh DJXDrama for this id with the user's state, or null when the catalog has no such drama. */
    public synchronized DJXDrama drama(long id) {
        Entry e = catalog.get(id);
        if (e == null) {
            return null;
        }
        DJXDrama d = new DJXDrama();
        d.id = e.id;
        d.title = e.title;
        d.coverImage = e.coverImage;
        d.desc = e.desc;
        d.type = e.type;
        d.status = e.status;
        d.total = e.total;
        Integer last = history.get(id);
        d.index = last == null ? 1 : last;
        TreeSet<Integer> open = unlocked.get(id);
        d.unlockIndex = open == null || open.isEmpty() ? 0 : open.last();
        d.favoriteCount = e.favoriteCount + (favorites.contains(id) ? 1 : 0);
        return d;
    }

    /** Catalog ids in catalog (recommendation) order. */
    public synchronized List<Long> ids() {
        return new ArrayList<>(catalog.keySet());
    }

    /** The id after this one in catalog order (wrapping round). */
    public synchronized long nextId(long id) {
        List<Long> ids = ids();
        int at = ids.indexOf(id);
        return ids.isEmpty() ? id : ids.get((at + 1) % ids.size());
    }

    public synchronized void recordWatch(long id, int index) {
        history.remove(id);
        history.put(id, index);
    }

    public synchronized boolean isUnlocked(long id, int index) {
        TreeSet<Integer> open = unlocked.get(id);
        return open != null && open.contains(index);
    }

    public synchronized void unlock(long id, int from, int count) {
        Entry e = catalog.get(id);
        TreeSet<Integer> open = unlocked.get(id);
        if (open == null) {
            open = new TreeSet<>();
            unlocked.put(id, open);
        }
        int last = from + Math.max(1, count) - 1;
        if (e != null) {
            last = Math.min(last, e.total);
        }
        for (int i = from; i <= last; i++) {
            open.add(i);
        }
    }

    public synchronized boolean isFavor(long id) {
        return favorites.contains(id);
    }

    public synchronized boolean isLiked(long id, int index) {
        return likes.contains(id + ":" + index);
    }

    // ---- IDJXService ----

    @Override
    public void requestDrama(List<Long> dramaIds, IDJXDramaCallback callback) {
        if (!checkStarted(callback)) {
            return;
        }
        List<DJXDrama> out = new ArrayList<>();
        if (dramaIds != null) {
            for (Long id : dramaIds) {
                DJXDrama d = id == null ? null : drama(id);
                if (d != null) {
                    out.add(d);
                }
            }
        }
        deliver(callback, out, 1, out.size());
    }

    @Override
    public void requestAllDramaByRecommend(int page, int count, IDJXDramaCallback callback) {
        if (checkStarted(callback)) {
            deliverPage(callback, dramas(ids()), page, count);
        }
    }

    @Override
    public void requestDramaByCategory(String category, int page, int count, IDJXDramaCallback callback) {
        if (!checkStarted(callback)) {
            return;
        }
        List<DJXDrama> all = new ArrayList<>();
        for (DJXDrama d : dramas(ids())) {
            if (d.type != null && d.type.equals(category)) {
                all.add(d);
            }
        }
        deliverPage(callback, all, page, count);
    }

    @Override
    public void requestDramaCategoryList(final IDJXDramaCategoryCallback callback) {
        if (callback == null) {
            return;
        }
        if (!DJXSdk.isStartSuccess()) {
            onMain(() -> callback.onError(ERROR_NOT_STARTED, "DJXSdk not started"));
            return;
        }
        final ArrayList<String> categories = new ArrayList<>();
        synchronized (this) {
            for (Entry e : catalog.values()) {
                if (e.type != null && !e.type.isEmpty() && !categories.contains(e.type)) {
                    categories.add(e.type);
                }
            }
        }
        onMain(() -> callback.onSuccess(categories));
    }

    @Override
    public void searchDrama(String query, boolean isFuzzy, int page, int count, IDJXDramaCallback callback) {
        if (!checkStarted(callback)) {
            return;
        }
        String q = query == null ? "" : query.trim();
        List<DJXDrama> all = new ArrayList<>();
        if (!q.isEmpty()) {
            for (DJXDrama d : dramas(ids())) {
                boolean hit = d.title.contains(q)
                        || isFuzzy && ((d.desc != null && d.desc.contains(q)) || q.equals(d.type));
                if (hit) {
                    all.add(d);
                }
            }
        }
        deliverPage(callback, all, page, count);
    }

    @Override
    public void getDramaHistory(int page, int count, IDJXDramaCallback callback) {
        if (!checkStarted(callback)) {
            return;
        }
        List<Long> ids;
        synchronized (this) {
            ids = new ArrayList<>(history.keySet());
        }
        java.util.Collections.reverse(ids);
        deliverPage(callback, dramas(ids), page, count);
    }

    @Override
    public void getFavorList(int page, int count, IDJXDramaCallback callback) {
        if (!checkStarted(callback)) {
            return;
        }
        List<Long> ids;
        synchronized (this) {
            ids = new ArrayList<>(favorites);
        }
        java.util.Collections.reverse(ids);
        deliverPage(callback, dramas(ids), page, count);
    }

    @Override
    public void favorDrama(final long dramaId, final boolean favor, final IDJXCallback<Object> callback) {
        boolean known;
        synchronized (this) {
            known = catalog.containsKey(dramaId);
            if (known && DJXSdk.isStartSuccess()) {
                favorites.remove(dramaId);
                if (favor) {
                    favorites.add(dramaId);
                }
                onMain(() -> new com.bytedance.sdk.djx.proguard.aj.f(dramaId, favor).post());
            }
        }
        answer(callback, known, favor, "no drama " + dramaId);
    }

    @Override
    public void likeEpisode(final long dramaId, final int index, final boolean like, IDJXCallback<Object> callback) {
        boolean known;
        synchronized (this) {
            Entry e = catalog.get(dramaId);
            known = e != null && index >= 1 && index <= e.total;
            if (known && DJXSdk.isStartSuccess()) {
                if (like) {
                    likes.add(dramaId + ":" + index);
                } else {
                    likes.remove(dramaId + ":" + index);
                }
                onMain(() -> new com.bytedance.sdk.djx.proguard.aj.g(dramaId, index, like).post());
            }
        }
        answer(callback, known, like, "no episode " + index + " of drama " + dramaId);
    }

    @Override
    public void requestDramaFeed(long dramaId, IDJXCallback<c> callback) {
        c rsp = new c();
        synchronized (this) {
            Entry e = catalog.get(dramaId);
            if (e != null) {
                com.bytedance.sdk.djx.model.c drama = new com.bytedance.sdk.djx.model.c();
                drama.id = e.id;
                drama.title = e.title;
                drama.total = e.total;
                rsp.a(drama);
                List<com.bytedance.sdk.djx.model.f> episodes = new ArrayList<>();
                List<DJXEpisodeStatus> statuses = new ArrayList<>();
                for (int i = 1; i <= e.total; i++) {
                    com.bytedance.sdk.djx.model.f episode = new com.bytedance.sdk.djx.model.f();
                    episode.dramaId = e.id;
                    episode.index = i;
                    episode.title = e.title + " " + i;
                    episodes.add(episode);
                    DJXEpisodeStatus status = new DJXEpisodeStatus();
                    status.index = i;
                    status.isLocked = !isUnlocked(e.id, i);
                    status.isLiked = isLiked(e.id, i);
                    statuses.add(status);
                }
                rsp.setData(episodes);
                rsp.a(statuses);
            }
        }
        respond(callback, rsp, rsp.b() != null, "no drama " + dramaId);
    }

    @Override
    public void requestLikedEpisodes(long dramaId, IDJXCallback<e> callback) {
        e rsp = new e();
        Map<Object, Object> liked = new LinkedHashMap<>();
        boolean known;
        synchronized (this) {
            Entry entry = catalog.get(dramaId);
            known = entry != null;
            for (int i = 1; known && i <= entry.total; i++) {
                if (isLiked(dramaId, i)) {
                    liked.put(i, true);
                }
            }
        }
        rsp.setData(liked);
        respond(callback, rsp, known, "no drama " + dramaId);
    }

    @Override
    public void requestFavorState(long dramaId, IDJXCallback<h> callback) {
        h rsp = new h();
        synchronized (this) {
            DJXDrama d = drama(dramaId);
            if (d != null) {
                g state = new g();
                state.dramaId = dramaId;
                state.favor = isFavor(dramaId);
                state.favoriteCount = d.favoriteCount;
                rsp.setData(state);
            }
        }
        respond(callback, rsp, rsp.d() != null, "no drama " + dramaId);
    }

    // ---- helpers ----

    private static <T> void respond(final IDJXCallback<T> callback, final T rsp, boolean ok, final String error) {
        if (callback == null) {
            return;
        }
        if (!DJXSdk.isStartSuccess()) {
            onMain(() -> callback.onError(ERROR_NOT_STARTED, "DJXSdk not started"));
        } else if (!ok) {
            onMain(() -> callback.onError(ERROR_BAD_ARGUMENT, error));
        } else {
            onMain(() -> callback.onSuccess(rsp, new DJXOthers()));
        }
    }

    private List<DJXDrama> dramas(List<Long> ids) {
        List<DJXDrama> out = new ArrayList<>();
        for (Long id : ids) {
            DJXDrama d = drama(id);
            if (d != null) {
                out.add(d);
            }
        }
        return out;
    }

    private static boolean checkStarted(final IDJXDramaCallback callback) {
        if (DJXSdk.isStartSuccess()) {
            return true;
        }
        if (callback != null) {
            onMain(() -> callback.onError(ERROR_NOT_STARTED, "DJXSdk not started"));
        }
        return false;
    }

    private static void deliverPage(final IDJXDramaCallback callback, List<DJXDrama> all, int page, int count) {
        if (callback == null) {
            return;
        }
        if (page < 1 || count < 1) {
            onMain(() -> callback.onError(ERROR_BAD_ARGUMENT, "bad page " + page + " / count " + count));
            return;
        }
        int from = Math.min(all.size(), (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        deliver(callback, new ArrayList<>(all.subList(from, to)), page, all.size());
    }

    private static void deliver(final IDJXDramaCallback callback, final List<DJXDrama> list, int page, int total) {
        if (callback == null) {
            return;
        }
        final Map<String, Object> extra = new HashMap<>();
        extra.put("total", total);
        extra.put("page", page);
        extra.put("count", list.size());
        onMain(() -> callback.onSuccess(list, extra));
    }

    private static void answer(final IDJXCallback<Object> callback, boolean ok, final boolean state, final String error) {
        respond(callback, (Object) state, ok, error);
    }

    /** Runs now when on the main thread, else posts to it. */
    static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}

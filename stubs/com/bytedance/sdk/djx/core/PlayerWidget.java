/**
 * Part of the DJX SDK stand-in (not served): the player behind both widgets. There is no video: a page
 * shows the drama title and episode as text; "下一集"/"下一部" ends the episode (onDJXVideoOver) and
 * moves on (onDJXPageChange + onDJXVideoPlay). A tap on the text pauses / continues the episode playing (else
 * moves on), as do the fragment's resume/pause and the user-visible hint. Episodes past the free count go through the host's
 * unlock listener (detail) before they play; the host's custom views are laid over each page and its
 * ad pages (IDJXDramaAdCustomProvider) are put at the positions it asks for. Plays are kept as watch history.
 */
package com.bytedance.sdk.djx.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.IDJXCustomView;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaAdCustomProvider;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayerWidget implements IDJXWidget {
    private final DramaStore store;
    private final DJXDramaDetailConfig config;   // detail widget
    private final DJXWidgetDrawParams drawParams; // draw (feed) widget
    private final DJXPlayerFragment fragment = new DJXPlayerFragment();

    private DJXDrama drama;
    private int index = 1;
    /** 0-based position of the page shown (episodes and ad pages). */
    private int position;
    private boolean adPage;
    private IDJXCustomView adView;

    private boolean started, resumed, userVisible = true, hidden, playing, paused, userPaused;

    private TextView screen, info, likeButton, favorButton;
    private FrameLayout overlay;

    private PlayerWidget(DramaStore store, DJXDramaDetailConfig config, DJXWidgetDrawParams drawParams) {
        this.store = store;
        this.config = config;
        this.drawParams = drawParams;
        fragment.setWidget(this);
    }

    public static PlayerWidget detail(DramaStore store, DJXWidgetDramaDetailParams params) {
        DJXDramaDetailConfig config = params.config != null ? params.config
                : DJXDramaDetailConfig.obtain(null, Integer.MAX_VALUE, null);
        PlayerWidget w = new PlayerWidget(store, config, null);
        w.drama = store.drama(params.dramaId);
        if (w.drama != null) {
            w.index = params.index >= 1 ? Math.min(params.index, w.drama.total) : w.drama.index;
        }
        return w;
    }

    public static PlayerWidget draw(DramaStore store, DJXWidgetDrawParams params) {
        PlayerWidget w = new PlayerWidget(store, null, params);
        w.loadFeedPage();
        return w;
    }

    // ---- IDJXWidget ----

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public int getCurrentDramaIndex() {
        return index;
    }

    @Override
    public void setCurrentDramaIndex(int target) {
        if (drama == null) {
            return;
        }
        if (!started) {
            index = clamp(target);
            return;
        }
        leaveEpisode(false);
        position++;
        showEpisode(target, true);
    }

    // ---- episodes ----

    private boolean isDraw() {
        return drawParams != null;
    }

    private int clamp(int i) {
        return Math.max(1, Math.min(i, drama.total));
    }

    private boolean locked(int i) {
        int free = isDraw() ? (drawParams.dramaFree > 0 ? drawParams.dramaFree : Integer.MAX_VALUE) : config.freeSet;
        return i > free && !store.isUnlocked(drama.id, i);
    }

    private void loadFeedPage() {
        List<Long> feed = store.ids();
        drama = feed.isEmpty() ? null : store.drama(feed.get(position % feed.size()));
        if (drama != null) {
            index = locked(drama.index) ? 1 : drama.index;
        }
    }

    private Map<String, Object> map() {
        Map<String, Object> m = new HashMap<>();
        if (drama != null) {
            m.put("drama_id", drama.id);
            m.put("index", index);
            m.put("title", drama.title);
            m.put("cover_image", drama.coverImage);
            m.put("total", drama.total);
        }
        return m;
    }

    private boolean running() {
        return resumed && userVisible && !hidden && !userPaused;
    }

    private void showEpisode(int target, boolean pageChange) {
        adPage = false;
        playing = false;
        paused = false;
        if (drama == null) {
            render();
            return;
        }
        index = clamp(target);
        if (pageChange) {
            firePageChange();
        }
        render();
        if (locked(index)) {
            if (!isDraw()) {
                startUnlock();
            }
        } else {
            playIfRunning();
        }
    }

    private void playIfRunning() {
        if (!running() || playing || adPage || drama == null || locked(index)) {
            return;
        }
        playing = true;
        paused = false;
        store.recordWatch(drama.id, index);
        Map<String, Object> m = map();
        if (isDraw()) {
            if (drawParams.listener != null) drawParams.listener.onDJXVideoPlay(m);
        } else if (config.listener != null) {
            config.listener.onDJXVideoPlay(m);
        }
    }

    /** Pauses or continues after a change of resume/visibility state. */
    private void sync() {
        Map<String, Object> m = map();
        IDJXDrawListener dl = isDraw() ? drawParams.listener : null;
        IDJXDramaListener l = isDraw() ? null : config.listener;
        if (!running()) {
            if (playing && !paused) {
                paused = true;
                if (dl != null) dl.onDJXVideoPause(m);
                if (l != null) l.onDJXVideoPause(m);
            }
        } else if (playing && paused) {
            paused = false;
            if (dl != null) dl.onDJXVideoContinue(m);
            if (l != null) l.onDJXVideoContinue(m);
        } else {
            playIfRunning();
        }
    }

    /** Ends the episode shown: played to the end (over = true) or left for another one. */
    private void leaveEpisode(boolean over) {
        if (playing && over) {
            Map<String, Object> m = map();
            if (isDraw()) {
                if (drawParams.listener != null) drawParams.listener.onDJXVideoOver(m);
            } else if (config.listener != null) {
                config.listener.onDJXVideoOver(m);
            }
        }
        playing = false;
        paused = false;
        userPaused = false;
    }

    private void firePageChange() {
        Map<String, Object> m = map();
        if (isDraw()) {
            if (drawParams.listener != null) drawParams.listener.onDJXPageChange(position, m);
        } else if (config.listener != null) {
            config.listener.onDJXPageChange(position, m);
        }
    }

    /** The episode is over: the next page (an ad page, the next episode, or the next drama of the feed). */
    private void next() {
        if (drama == null) {
            return;
        }
        leaveEpisode(true);
        if (isDraw()) {
            position++;
            loadFeedPage();
            showEpisode(index, true);
            return;
        }
        if (!adPage && adPositions().contains(position + 1) && adView() != null) {
            position++;
            showAdPage();
            return;
        }
        int target = index + 1;
        if (target > drama.total) {
            DJXDrama following = config.infiniteScroll ? store.drama(store.nextId(drama.id)) : null;
            if (following == null || following.id == drama.id) {
                if (screen != null) screen.setText(drama.title + "\n全剧终");
                return;
            }
            drama = following;
            target = 1;
        }
        position++;
        showEpisode(target, true);
    }

    // ---- unlock ----

    private void startUnlock() {
        final IDJXDramaUnlockListener unlock = config.unlockListener;
        if (unlock == null) {
            return;
        }
        final DJXDrama lockedDrama = drama;
        final int from = index;
        unlock.unlockFlowStart(lockedDrama, new IDJXDramaUnlockListener.UnlockCallback() {
            @Override
            public void onConfirm(DJXDramaUnlockInfo info) {
                if (info == null || info.isCancel()) {
                    unlock.unlockFlowEnd(lockedDrama, IDJXDramaUnlockListener.UnlockErrorStatus.USER_CANCEL, map());
                } else if (info.getMethod() == DJXDramaUnlockMethod.METHOD_PAY_MEMBER) {
                    grant(unlock, lockedDrama, from, info.getLockSet());
                } else {
                    final int lockSet = info.getLockSet();
                    unlock.showCustomAd(lockedDrama, new IDJXDramaUnlockListener.CustomAdCallback() {
                        @Override
                        public void onShow(String ecpm) {
                        }

                        @Override
                        public void onRewardVerify(DJXRewardAdResult result) {
                            if (result != null && result.isRewardVerify()) {
                                grant(unlock, lockedDrama, from, lockSet);
                            } else {
                                unlock.unlockFlowEnd(lockedDrama,
                                        IDJXDramaUnlockListener.UnlockErrorStatus.REWARD_NOT_VERIFIED, map());
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                unlock.unlockFlowEnd(lockedDrama, IDJXDramaUnlockListener.UnlockErrorStatus.USER_CANCEL, map());
            }
        }, map());
    }

    private void grant(IDJXDramaUnlockListener unlock, DJXDrama unlockedDrama, int from, int lockSet) {
        store.unlock(unlockedDrama.id, from, lockSet);
        unlock.unlockFlowEnd(unlockedDrama, IDJXDramaUnlockListener.UnlockErrorStatus.SUCCESS, map());
        if (drama != null && drama.id == unlockedDrama.id && !adPage && !locked(index)) {
            render();
            playIfRunning();
        }
    }

    // ---- host ad pages (detail) ----

    private List<Integer> adPositions() {
        IDJXDramaAdCustomProvider provider = config.adCustomProvider;
        List<Integer> positions = provider == null ? null : provider.getDetailDrawAdPositions();
        return positions == null ? Collections.<Integer>emptyList() : positions;
    }

    private IDJXCustomView adView() {
        if (adView == null && config.adCustomProvider != null) {
            adView = config.adCustomProvider.getDetailAdDrawView();
            if (adView != null) {
                adView.notifyListener(new IDJXCustomView.IDJXNotifyListener() {
                });
            }
        }
        return adView;
    }

    private void showAdPage() {
        adPage = true;
        adView.createHolder(position, index);
        View page = adView.bindHolder(position, index);
        if (screen != null) {
            screen.setText("");
            overlay.removeAllViews();
            if (page != null) {
                detach(page);
                overlay.addView(page, new FrameLayout.LayoutParams(-1, -1));
            }
        }
        adView.selectHolder(position, index);
    }

    // ---- views ----

    View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        int top = isDraw() ? 0 : config.topOffset;
        int bottom = isDraw() ? drawParams.bottomOffset : config.bottomOffset;
        root.setPadding(0, dp(context, top), 0, dp(context, bottom));

        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setTextSize(18);
        screen.setGravity(Gravity.CENTER);
        screen.setOnClickListener(v -> {
            if (drama != null && !adPage && locked(index) && !isDraw()) {
                startUnlock();
            } else if (playing) {
                userPaused = !userPaused;
                sync();
            } else {
                next();
            }
        });
        root.addView(screen, new FrameLayout.LayoutParams(-1, -1));

        overlay = new FrameLayout(context);
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));

        info = label(context, "");
        boolean hideInfo = isDraw() ? drawParams.hideDramaInfo : config.hideBottomInfo;
        if (!hideInfo) {
            root.addView(info, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        }

        LinearLayout topBar = new LinearLayout(context);
        if (isDraw() ? !drawParams.hideClose : !config.hideBack) {
            final View.OnClickListener l = isDraw() ? drawParams.closeListener : config.backListener;
            TextView back = label(context, isDraw() ? "✕" : "‹ 返回");
            back.setOnClickListener(v -> {
                if (l != null) {
                    l.onClick(v);
                } else if (v.getContext() instanceof Activity) {
                    ((Activity) v.getContext()).finish();
                }
            });
            topBar.addView(back);
        }
        if (isDraw() && !drawParams.hideChannelName) {
            topBar.addView(label(context, "推荐"));
        }
        root.addView(topBar, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));

        LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.VERTICAL);
        if (!(isDraw() ? drawParams.hideLikeButton : config.hideLikeButton)) {
            likeButton = label(context, "");
            likeButton.setOnClickListener(v -> {
                if (drama != null) {
                    toggle(false);
                }
            });
            side.addView(likeButton);
        }
        if (!(isDraw() ? drawParams.hideFavorButton : config.hideFavorButton)) {
            favorButton = label(context, "");
            favorButton.setOnClickListener(v -> {
                if (drama != null) {
                    toggle(true);
                }
            });
            side.addView(favorButton);
        }
        if (isDraw() && !drawParams.hideDramaEnter && drawParams.enterDelegate != null) {
            TextView enter = label(context, "进入短剧");
            enter.setOnClickListener(v -> {
                if (drama != null) {
                    drawParams.enterDelegate.onEnter(v.getContext(), drama, index);
                }
            });
            side.addView(enter);
        }
        TextView nextButton = label(context, isDraw() ? "下一部 ›" : "下一集 ›");
        nextButton.setOnClickListener(v -> next());
        side.addView(nextButton);
        root.addView(side, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));

        if (adPage && adView != null) {
            showAdPage();
        } else {
            render();
        }
        return root;
    }

    private void render() {
        if (screen == null) {
            return;
        }
        overlay.removeAllViews();
        if (drama == null) {
            screen.setText("暂无短剧");
            info.setText("");
            return;
        }
        String text = drama.title + "\n第" + index + "集 · 共" + drama.total + "集";
        if (locked(index)) {
            text += isDraw() ? "\n未解锁，进入短剧观看" : "\n未解锁，点击解锁";
        }
        screen.setText(text);
        info.setText(drama.title + (drama.desc == null || drama.desc.isEmpty() ? "" : "\n" + drama.desc));
        updateButtons();
        Map<String, Object> m = map();
        View custom = isDraw()
                ? (drawParams.listener == null ? null : drawParams.listener.createCustomView(overlay, m))
                : (config.listener == null ? null : config.listener.createCustomView(overlay, m));
        if (custom != null) {
            detach(custom);
            overlay.addView(custom, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    private void updateButtons() {
        if (likeButton != null) {
            likeButton.setText(store.isLiked(drama.id, index) ? "♥ 已赞" : "♡ 点赞");
        }
        if (favorButton != null) {
            favorButton.setText(store.isFavor(drama.id) ? "已追剧" : "追剧");
        }
    }

    private void toggle(boolean favor) {
        IDJXService.IDJXCallback<Object> done = new IDJXService.IDJXCallback<Object>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(Object data, DJXOthers others) {
                if (drama != null) {
                    updateButtons();
                }
            }
        };
        if (favor) {
            store.favorDrama(drama.id, !store.isFavor(drama.id), done);
        } else {
            store.likeEpisode(drama.id, index, !store.isLiked(drama.id, index), done);
        }
    }

    private static TextView label(Context context, String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setTextSize(14);
        int p = dp(context, 10);
        t.setPadding(p, p, p, p);
        return t;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- fragment lifecycle ----

    void onResume() {
        resumed = true;
        if (!started) {
            started = true;
            showEpisode(index, false);
        } else {
            sync();
        }
    }

    void onPause() {
        resumed = false;
        sync();
    }

    void onUserVisible(boolean visible) {
        userVisible = visible;
        if (started) {
            sync();
        }
    }

    void onHidden(boolean isHidden) {
        hidden = isHidden;
        if (started) {
            sync();
        }
    }

    void onViewDestroyed() {
        screen = null;
        overlay = null;
        info = null;
        likeButton = null;
        favorButton = null;
    }

    void onDestroy() {
        if (adView != null) {
            adView.onDestroy();
            adView = null;
        }
    }
}

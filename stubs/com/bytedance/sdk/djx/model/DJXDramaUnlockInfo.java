/** Stand-in for the DJX SDK's unlock answer given to UnlockCallback.onConfirm (not served). */
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    private final long dramaId;
    private final int lockSet;
    private final DJXDramaUnlockMethod method;
    private final boolean isMember;
    private final String extra;
    private final boolean isCancel;

    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean isMember) {
        this(dramaId, lockSet, method, isMember, "", false);
    }

    /** @param isCancel true: the user gave up, nothing gets unlocked. */
    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean isMember,
                              String extra, boolean isCancel) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
        this.method = method;
        this.isMember = isMember;
        this.extra = extra;
        this.isCancel = isCancel;
    }

    public long getDramaId() { return dramaId; }
    /** How many episodes (from the locked one on) to unlock. */
    public int getLockSet() { return lockSet; }
    public DJXDramaUnlockMethod getMethod() { return method; }
    public boolean isMember() { return isMember; }
    public String getExtra() { return extra; }
    public boolean isCancel() { return isCancel; }
}

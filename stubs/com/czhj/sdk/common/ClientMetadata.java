/** Stand-in for Sigmob's ClientMetadata (com.czhj, not served): holds the app context the SDK was started with. */
package com.czhj.sdk.common;

import android.content.Context;

public class ClientMetadata {

    private static final ClientMetadata instance = new ClientMetadata();
    private Context context;

    public static ClientMetadata getInstance() {
        return instance;
    }

    /** Called by the SDK core when it starts. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}

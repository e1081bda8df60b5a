package app.net;

import android.content.Context;
import android.content.SharedPreferences;

/** The preferences file where the device ids are kept. */
final class PrefsHelper {
    static SharedPreferences get(Context context) {
        return context.getSharedPreferences("app_net_ids", Context.MODE_PRIVATE);
    }
}

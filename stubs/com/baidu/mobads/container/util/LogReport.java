/** Stand-in for Baidu's LogReport (com.baidu.mobads.container.util, not served): the report is logged, not sent anywhere. */
package com.baidu.mobads.container.util;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LogReport {
    public static final class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private int type;

        public static Builder create(Context context) {
            return new Builder();
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder append(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public void send() {
            Log.i("LogReport", "type " + type + " " + fields);
        }
    }
}

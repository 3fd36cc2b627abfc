// Stand-in for AgentWebX5's LogUtils (com.just.agentwebX5), written from the app's calls: error logging.
package com.just.agentwebX5;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}

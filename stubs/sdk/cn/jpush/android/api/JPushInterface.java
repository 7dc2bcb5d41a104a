package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the JPush client (the client is not served, and there is no push service to reach):
 * it keeps the alias in memory and reports success (code 0) on the main thread.
 */
public class JPushInterface {

    private static String alias = "";

    /** An empty alias deletes it. */
    public static void setAlias(Context context, String alias, final TagAliasCallback callback) {
        JPushInterface.alias = alias == null ? "" : alias;
        final String current = JPushInterface.alias;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.gotResult(0, current, null);
                }
            }
        });
    }
}

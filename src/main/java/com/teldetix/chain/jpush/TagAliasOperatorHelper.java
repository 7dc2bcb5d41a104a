package com.teldetix.chain.jpush;

import android.content.Context;

import com.teldetix.chain.util.ShareUtils;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Sets or deletes this device's push alias (the user id) with JPush, and records in ShareUtils
 * whether the alias is set, so screens know whether to set or delete it next time.
 */
public class TagAliasOperatorHelper {

    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    private static TagAliasOperatorHelper instance;

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * Callers send ACTION_SET or ACTION_DELETE. The sequence (ShareUtils.getSequence) numbers the
     * request; it moves on once JPush answers.
     */
    public void handleAction(Context context, int sequence, final TagAliasBean bean) {
        final Context appContext = context.getApplicationContext();
        final boolean set = bean.action == ACTION_SET;
        // An empty alias deletes it.
        JPushInterface.setAlias(appContext, set ? bean.alias : "", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode == 0) {
                    if (set) {
                        ShareUtils.setAliasTrue(appContext, bean.alias);
                    } else {
                        ShareUtils.setAliasFlase(appContext, bean.alias);
                    }
                }
                ShareUtils.addSequence(appContext);
            }
        });
    }
}

package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush client's alias callback (the client is not served). */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}

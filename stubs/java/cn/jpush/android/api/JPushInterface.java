// Stand-in for the JPush client API: only the alias calls this app makes.
// There is no push service here; each call answers its callback with code 0.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        // Here the callback runs before the call returns; JPush answers later, after its server
        // replies.
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}

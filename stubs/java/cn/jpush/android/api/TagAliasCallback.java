// Stand-in for the JPush Android client SDK's tag/alias callback type (the SDK is not served by any registry).
// Only needed as the parameter type of JPushInterface.setTags; the app passes null, so it has no members here.
package cn.jpush.android.api;

public interface TagAliasCallback {
}

/*
 * Stand-in for the youmi ad SDK's online-config callback: told whether a config value was had.
 */
package net.youmi.android.onlineconfig;

public interface OnlineConfigCallBack {

	void onGetOnlineConfigFailed(String key);

	void onGetOnlineConfigSuccessful(String key, String value);
}

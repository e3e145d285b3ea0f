package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener (obfuscated name k):
 * updateStatus 0 means an update is available, 1 means the app is up to date.
 */
public interface k {

	void onUpdateReturned(int updateStatus, o updateInfo);
}

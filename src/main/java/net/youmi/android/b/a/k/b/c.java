/*
 * Header states passed to setState; a gives two of them one text.
 */
package net.youmi.android.b.a.k.b;

/**
 * 刷新头的状态
 */
public enum c {
	RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
}

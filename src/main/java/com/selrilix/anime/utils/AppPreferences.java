/*
 * Stores and reads a paid ad-free flag with its date, plus offline-video and account-support
 * flags, in one private SharedPreferences file named by CacheKeys.animeProductKey and opened
 * through AppState's application context. Each public setter writes with commit and then reads the
 * same key back, returning that stored value. Getters fall back to false, 0 or the text "NULL"
 * when a key is absent. AppState.getAppContext() must return a context before any method here is
 * called.
 */
package com.selrilix.anime.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrilix.anime.state.AppState;
import com.selrilix.anime.state.CacheKeys;

public class AppPreferences {

    public static long getPaidAdFreeDate() {
        return getLong2("PAID_AD_FREE_DATE");
    }

    /**
     * For example, setPaidAdFreeDate(5000) commits 5000 and returns the 5000 re-read from the
     * store, not the argument itself.
     */
    public static long setPaidAdFreeDate(long paidAdFree) {
        putLong("PAID_AD_FREE_DATE", paidAdFree);
        return getLong2("PAID_AD_FREE_DATE");
    }

    public static String getString2(String key) {
        // The default is the literal text "NULL", not a null reference, so callers detect a
        // missing key by comparing against that string.
        return getPreferences().getString(key, "NULL");
    }

    private static void putLong(final String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        // commit writes synchronously before returning, so the read-back in the setters follows a
        // finished write; its boolean result is ignored.
        editor.commit();
    }

    public static void putString(final String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void putBoolean(final String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    //key: PAID_AD_FREE with anime Product Key
    public static boolean setPaidAdFree(boolean isFree) {
        AppPreferences.putBoolean("PAID_AD_FREE", isFree);
        return getBoolean2("PAID_AD_FREE");
    }

    public static boolean isPaidAdFree() {
        return getBoolean2("PAID_AD_FREE");
    }

    private static boolean getBoolean2(String key) {
        return getPreferences().getBoolean(key, false);
    }

    //key: OFFLINE_VIDEO_SUPPORT with anime Product Key
    public static boolean setOfflineVideoSupport(boolean isOfflineVideoSupport) {
        AppPreferences.putBoolean("OFFLINE_VIDEO_SUPPORT", isOfflineVideoSupport);
        return getBoolean2("OFFLINE_VIDEO_SUPPORT");
    }

    private static long getLong2(String key) {
        return getPreferences().getLong(key, 0);
    }

    public static boolean isOfflineVideoSupport() {
        return getBoolean2("OFFLINE_VIDEO_SUPPORT");
    }

    //key: MY_ACCOUNT_SUPPORT with anime Product Key
    public static boolean setMyAccountSupport(boolean isOfflineVideoSupport) {
        // The value lands under MY_ACCOUNT_SUPPORT, separate from OFFLINE_VIDEO_SUPPORT whatever
        // the parameter is called.
        AppPreferences.putBoolean("MY_ACCOUNT_SUPPORT", isOfflineVideoSupport);
        return getBoolean2("MY_ACCOUNT_SUPPORT");
    }

    public static boolean isMyAccountSupport() {
        return getBoolean2("MY_ACCOUNT_SUPPORT");
    }

    private static SharedPreferences getPreferences() {
        // The preferences are looked up again on every call, so no instance is held between calls.
        return AppState.getAppContext().getSharedPreferences(CacheKeys.animeProductKey, Context.MODE_PRIVATE);
    }
}

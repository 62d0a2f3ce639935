/*
 * Holds string keys for cache entries: one for the product data and three for list MD5 values.
 */
package com.selrilix.anime.state;

public class CacheKeys {
	public static String animeProductKey = "ANIME_PRODUCT";
	public static String animeListMd5Key = "ANIME_LIST_MD5";
	public static String latestUpdateListMd5Key = "LATEST_UPDATE_LIST_MD5";
	public static String mostViewedListMd5Key = "MOST_VIEWED_LIST_MD5";
}

/*
 * Keeps one process-wide cookie store, created lazily from the first Context passed in, and offers
 * read and write of cookies by name. The methods that take a Context create the store if needed.
 * The overloads without a Context, and refreshExpire, throw a RuntimeException until some earlier
 * call has created it. Written cookies expire EXPIRE_TIME after the write unless the caller gives
 * a date.
 */
package com.belvora.chemoo.util.http;

import android.content.Context;

import com.belvora.chemoo.util.L;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cookie 存储
 * 
 */
public class CookieUtils {

	private static final Lock lock = new ReentrantLock();
	
	/**
	 * Declared volatile so the unlocked null check in init sees a store published by another
	 * thread.
	 */
	private static volatile CookieStore cookieStore = null;

	/**
	 * Fifteen days in milliseconds: 15*24*60*60*1000 = 1,296,000,000, and the L suffix keeps the
	 * product in long arithmetic.
	 */
	public static long EXPIRE_TIME = 15 * 24 * 60 * 60 * 1000L;

	private static void init(Context context) {
		if (cookieStore == null) {
			lock.lock();
			try {
				// Second check under the lock: two threads may both pass the first check, and only
				// the first to take the lock creates the store.
				if (cookieStore == null) {
					cookieStore = new PersistentCookieStore(context);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	public static CookieStore getCookieStore(Context context) {

		init(context);

		return cookieStore;
	}
	
	public static void clear() {
		if (cookieStore != null) {
			cookieStore.clear();
		}
	}
	
	/**
	 * Passes a null Context on, which works only because the store already exists, so init never
	 * touches it.
	 */
	public static void set(String name,String value){
		if (cookieStore == null) {
		    throw new RuntimeException("CookieStore 没有被初始化！");
		}
		
		set(name, value, null);
	}

	public static void set(String name,String value,Context context){
		Date expireDate = new Date(System.currentTimeMillis() + EXPIRE_TIME);
		set(name, value, expireDate, context);
	}
	
	public static void set(String name,String value,Date expireDate,Context context){

		init(context);

		BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setExpiryDate(expireDate);
		
		cookieStore.addCookie(cookie);
	}

	public static String get(String name,Context context){

		init(context);

		List<Cookie> cookies = cookieStore.getCookies();
		for(Cookie cookie:cookies){
			// Names match ignoring case and the first match wins, so "x-access-auth-token" finds a
			// cookie stored as "X-Access-Auth-Token".
			if(cookie.getName().equalsIgnoreCase(name)){
				return cookie.getValue();
			}
		}
		return null;
	}
	
	public static Cookie get(String name){
		
		if (cookieStore == null) {
		    throw new RuntimeException("CookieStore 没有被初始化！");
		}
		
		List<Cookie> cookies = cookieStore.getCookies();
		for(Cookie cookie:cookies){
			if(cookie.getName().equalsIgnoreCase(name)){
				return cookie;
			}
		}
		return null;
	}
	
	public static void refreshExpire(String key) {
		Cookie cookie = get(key);
		if (cookie != null) {
			// Builds a fresh cookie with the same name and value and adds it with an expiry
			// fifteen days from now.
			BasicClientCookie clientCookie = new BasicClientCookie(key, cookie.getValue());
            clientCookie.setExpiryDate(new Date(System.currentTimeMillis()+EXPIRE_TIME));
            L.d("TAG", "刷新老token");
			cookieStore.addCookie(clientCookie);
		}
	}
}

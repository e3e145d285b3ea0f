/*
 * Exercises DiskCacheUtil's per-user and shared cache files. Writes are awaited by polling,
 * switching the session user shows that per-user entries are isolated, and expiry is driven by
 * moving file times into the past and resetting LAST_TIME_EXPIRE.
 */
package com.fenvatec.ksbao.util;

import static org.junit.Assert.*;

import com.fenvatec.ksbao.AppTestCase;
import com.fenvatec.ksbao.bean.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DiskCacheUtilTest extends AppTestCase {

	private void as(String name) {
		User user = new User();
		user.setUsername(name);
		// The session user decides which per-user folder reads and writes use.
		app().getSession().setUser(user);
	}

	private void written(String key, boolean shared) {
		File file = new File(DiskCacheUtil.buidCacheKey(app(), key, shared));
		// Writes finish asynchronously; a file counts as written once it is non-empty and its
		// modified time, which is its expiry, lies in the future.
		waitFor(key, () -> file.length() > 0 && file.lastModified() > System.currentTimeMillis());
	}

	@Test
	public void cachePerUserOrSharedExpiresAndClears() throws Exception {
		as("cache_a");
		DiskCacheUtil.writeCache(app(), "orders", new ArrayList<String>(Arrays.asList("o1")));
		DiskCacheUtil.writeCache(app(), "prices", "198", true, 1);
		// A value that is not serializable never produces a file.
		DiskCacheUtil.writeCache(app(), "notSerializable", new Object());
		written("orders", false);
		written("prices", true);
		DiskCacheUtil.writeCache(app(), "rates", "9", true, 1);
		written("rates", true);
		assertEquals(Arrays.asList("o1"), DiskCacheUtil.readCache(app(), "orders"));
		assertFalse(DiskCacheUtil.hasCacheFile(app(), "notSerializable"));
		as("cache_b");
		assertNull(DiskCacheUtil.readCache(app(), "orders"));
		assertEquals("198", DiskCacheUtil.readCache(app(), "prices", true));
		as("cache_a");
		assertTrue(DiskCacheUtil.getCacheFile(app(), "orders").getPath().endsWith("disk_cache_cache_a/orders.cache"));

		// expiry by file time: the file's time is when it runs out; checks run at most every 50 s
		File orders = DiskCacheUtil.getCacheFile(app(), "orders");
		orders.setLastModified(System.currentTimeMillis() - 1000);
		File rates = new File(DiskCacheUtil.buidCacheKey(app(), "rates", true));
		rates.setLastModified(System.currentTimeMillis() - 1000);
		// A check just now is still within the 50 s throttle, so this expireCache call removes
		// nothing.
		DiskCacheUtil.LAST_TIME_EXPIRE = System.currentTimeMillis();
		DiskCacheUtil.expireCache(app());
		assertTrue(orders.exists());
		// -1 forces the next check to run.
		DiskCacheUtil.LAST_TIME_EXPIRE = -1;
		DiskCacheUtil.expireCache(app());
		assertFalse(orders.exists());
		assertFalse(rates.exists());
		// Only files whose time has passed are removed; prices keeps its future time.
		assertTrue(DiskCacheUtil.hasCacheFile(app(), "prices", true));

		DiskCacheUtil.deleteCache(app(), "prices", true);
		assertNull(DiskCacheUtil.readCache(app(), "prices", true));
		DiskCacheUtil.writeCache(app(), "orders", "again", 60);
		written("orders", false);
		// clearAllCache(false) still removes the user's cache file.
		app().clearAllCache(false);
		assertFalse(new File(DiskCacheUtil.buidCacheKey(app(), "orders")).exists());
	}
}

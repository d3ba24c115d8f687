/*
 * Checks that a FileCache built over a folder of pre-aged files removes some of them from another
 * thread. The expected order is expired files first, then the oldest by modification time until
 * the total fits the size limit. write fakes each file's age, and awaitDeleted polls until a file
 * is gone.
 */
package net.youmi.android.base.common.storage.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {

	private static final long MINUTE = 60 * 1000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File dir, String name, int size, long age) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		// Backdating makes the modification time, not the write order, decide which file counts as
		// oldest.
		file.setLastModified(System.currentTimeMillis() - age);
	}

	/** 后台清理在另一个线程：最多等 5 秒，直到 name 被删除 */
	private static void awaitDeleted(FileCache cache, String name) throws InterruptedException {
		for (int i = 0; i < 250 && cache.getFile(name).exists(); i++) {
			Thread.sleep(20);
		}
		assertFalse(name, cache.getFile(name).exists());
	}

	@Test
	public void passDeletesExpiredThenEldestUntilTotalFits() throws Exception {
		File dir = tmp.newFolder("cache");
		write(dir, "expired", 100, 90 * MINUTE);
		// 名字的顺序与新旧相反
		write(dir, "a_new", 100, 10 * MINUTE);
		write(dir, "b_mid", 100, 20 * MINUTE);
		write(dir, "c_old", 100, 30 * MINUTE);

		// 400 bytes start. Dropping "expired" (90 > 60 minutes) leaves 300 > 250, so "c_old" (30
		// minutes) goes too, leaving 200.
		FileCache cache = new FileCache(dir, 250, 60 * MINUTE);
		awaitDeleted(cache, "expired");
		awaitDeleted(cache, "c_old");
		assertTrue(cache.getFile("b_mid").exists());
		assertTrue(cache.getFile("a_new").exists());
	}

	@Test
	public void expiryAloneDeletesOnlyExpired() throws Exception {
		File dir = tmp.newFolder("cache");
		write(dir, "expired", 100, 90 * MINUTE);
		write(dir, "fresh", 100, 30 * MINUTE);

		// With -1 as the size, only the 60-minute age rule is expected to delete anything.
		FileCache cache = new FileCache(dir, -1, 60 * MINUTE);
		awaitDeleted(cache, "expired");
		assertTrue(cache.getFile("fresh").exists());
	}
}

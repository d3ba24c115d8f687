/*
 * Disk cache kept in one directory. The constructor rejects a null or non-directory path, creates
 * the directory and, only when sizeLimit or expireTime is positive, queues a CleanTask on the
 * ThreadPools executor. That task reads cacheDir, sizeLimit, isExpired and listCacheFiles. getPath
 * and getFile only build paths under the directory and never create or check files.
 */
package net.youmi.android.base.common.storage.cache;

import java.io.File;
import java.io.IOException;

import net.youmi.android.base.common.thread.ThreadPools;

public class FileCache {

	/**
	 * Package-private so CleanTask can read it; non-null once the constructor returns.
	 */
	File cacheDir;

	/**
	 * 默认缓存文件过期时间是永久有效
	 */
	private long expireTime = -1; // 单位是毫秒,如果是-1,意味着永不过期

	/**
	 * 默认缓存文件最大值是不设限制
	 */
	long sizeLimit = -1; // 单位是字节,如果是-1,意味着无限制

	/**
	 * FileCache作为磁盘缓存而存在，需要一个目录
	 * 
	 * @param directory
	 * @param sizeLimit
	 *            磁盘缓存目录总大小的最大值，单位是字节
	 * @param expireTime
	 *            磁盘缓存文件的缓存时间，单位毫秒
	 */
	public FileCache(File directory, long sizeLimit, long expireTime)
			throws IOException {

		// 是否为空
		if (directory == null) {
			throw new IOException("directory must not be null");
		}

		// 是否为有效目录
		if (directory.exists() && !directory.isDirectory()) {
			throw new IOException("please set a file cache directory");
		}

		// 指定缓存目录
		this.cacheDir = directory;

		// 指定大小
		this.sizeLimit = sizeLimit;

		// 指定过期时间
		this.expireTime = expireTime;

		// 检查目录是否存在，不存在的话，就尝试创建
		ensureDirectory();

		// 开启清理缓存目录的方法
		startCleanup();
	}

	/**
	 * 检查文件是否过期，如果文件已经过期，请自行删除这个文件
	 * 
	 * @param sourceFile
	 * @return
	 */
	boolean isExpired(File sourceFile) {

		// A null file, an expiry of -1 or any other non-positive expiry counts as not expired.
		// Example: with expireTime 60000 and a file last modified 90000 ms ago, 90000 > 60000, so
		// it is expired.
		if (sourceFile != null) {

			if (expireTime == -1) {
				/**
				 * 说明，缓存设置为永不过期
				 */
				return false;
			} else if (expireTime > 0) {
				/**
				 * 说明，需要判断缓存是否过期
				 */
				return (System.currentTimeMillis() - sourceFile.lastModified()) > expireTime;
			}
		}

		return false;
	}

	/**
	 * 创建缓存目录的方法
	 */
	private void ensureDirectory() {

		try {
			if (this.cacheDir != null) {
				if (!this.cacheDir.exists()) {
					this.cacheDir.mkdirs();
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 清理缓存目录
	 */
	private void startCleanup() {

		try {

			// Non-positive values for both mean there is nothing to clean, so no task is queued.
			if (sizeLimit > 0 || expireTime > 0) {

				ThreadPools.getExecutor().execute(new CleanTask(this));

			}
		} catch (Throwable e) {
		}

	}

	/**
	 * @return 本缓存目录包含的所有文件对象
	 */
	public File[] listCacheFiles() {
		return cacheDir.listFiles();
	}

	/**
	 * @param url
	 * @return 缓存目录下该名称对应的文件绝对路径
	 */
	public String getPath(String url) {
		return cacheDir.getAbsolutePath() + "/" + url;
	}

	public File getFile(String url) {
		File file = null;
		try {
			String path = getPath(url);
			file = new File(path);
		} catch (Throwable e) {
		}
		return file;
	}

}

/*
 * Orders files with the oldest modified first and does not keep the cache passed in; Long.compare
 * avoids subtraction overflow.
 */
package net.youmi.android.base.common.storage.cache;

import java.io.File;
import java.util.Comparator;

/**
 * 按最后修改时间排序缓存文件，最旧的在前，清理时先删
 */
class CacheFileComparator implements Comparator<File> {

	CacheFileComparator(FileCache cache) {
	}

	@Override
	public int compare(File lhs, File rhs) {
		return Long.compare(lhs.lastModified(), rhs.lastModified());
	}
}

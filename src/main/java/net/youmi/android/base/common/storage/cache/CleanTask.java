/*
 * Background sweep of a FileCache directory that deletes expired files and then, when a positive
 * size limit is set, deletes the remaining files in CacheFileComparator order until their summed
 * length is no longer above the limit. An error inside one deletion is skipped, while any other
 * error ends the sweep silently.
 */
package net.youmi.android.base.common.storage.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class CleanTask implements Runnable {

	final FileCache cache;

	CleanTask(FileCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {

		try {

			File dir = cache.cacheDir;
			// If the directory is missing and cannot be created, nothing is swept.
			if (dir.exists() || dir.mkdirs()) {

				File[] files = cache.listCacheFiles();
				if (files != null) {

					long total = 0;

					List<File> liveFiles = new ArrayList<File>();
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (cache.isExpired(file)) {
							file.delete();
						} else {

							if (file.exists()) {
								// Files are summed only when a size limit is set; otherwise liveFiles
								// stays empty and the loop below never runs.
								if (cache.sizeLimit != -1 && cache.sizeLimit > 0) {
									total += file.length();
									liveFiles.add(file);
								}
							}

						}
					}

					Collections.sort(liveFiles, new CacheFileComparator(cache));

					Iterator<File> iter = liveFiles.iterator();

					int count = 10000; // 为了防止这个过程一直在这里执行,设置最大执行10000次
					// Subtracting each removed file's length keeps total equal to the files still
					// kept; count ends the loop after at most 10001 rounds.
					while (total > cache.sizeLimit && iter.hasNext()) {

						try {
							File eldestFile = iter.next();
							iter.remove();
							total -= eldestFile.length();
							eldestFile.delete();

						} catch (Throwable e) {
						}

						count--;
						if (count < 0) {
							// 超过最大执行次数,直接返回
							return;
						}
					}

				}

			}
		} catch (Throwable e) {
		}
	}
}

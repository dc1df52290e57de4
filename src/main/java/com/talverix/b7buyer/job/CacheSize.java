/*
 * Measures the image cache directory that CacheClear empties and writes the byte total into the
 * input's sizeText, as whole megabytes or kilobytes. It can then submit a CacheClear job through a
 * new PresenterHolder. When the directory does not exist it returns null and sets no size text.
 */
package com.talverix.b7buyer.job;

import com.talverix.b7buyer.util.JobHandler;
import com.talverix.b7buyer.util.PresenterHolder;
import com.talverix.b7core.StringUtils;

import java.io.File;

public class CacheSize implements JobHandler.Job<CacheSize> {
	
	public String sizeText = "0KB";
	public boolean clearAfter = false;

	@Override
	public CacheSize execute(CacheSize input) {
		File picassoCache = new File("data/data/com.talverix.b7buyer/cache/picasso-cache");
		if (!picassoCache.exists()) {
			return null;
		}
		
		long size = CacheSize.computeSize(picassoCache);
		final long M = 1 * 1024 * 1024;
		final long K = 1 * 1024;
		String sizeString = "0";
		// Integer division truncates: 3,500,000 bytes exceeds 1,048,576 and gives "3M", 500,000
		// bytes gives "488KB", and exactly 1,048,576 is not greater than M, so it gives "1024KB".
		if (size > M) {
			sizeString = (size / M ) + "M";
		} else {
			sizeString = (size / K ) + "KB";
		}
		if (!StringUtils.isEmpty(input)) {
			input.sizeText = sizeString;
		}
		
		// clearAfter is read from the object execute runs on, not from input, and the clear runs
		// later as a separately submitted job.
		if (clearAfter) {
			PresenterHolder presenterHolder = new PresenterHolder(null);
			CacheClear config = new CacheClear();
			presenterHolder.submit(config,0);
		}
		
		return input;
	}
	
	//递归计算文件夹大小，单位为字节
	//耗时操作
	private static long computeSize(File file) {
		long size = 0;
		try {
			// A null listing makes the loop throw. The catch then returns whatever was summed so
			// far, which is 0 at this level.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; ++i) {
				if (fileList[i].isDirectory()) {
					size += computeSize(fileList[i]);
				} else {
					size += fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return size;
	}
}

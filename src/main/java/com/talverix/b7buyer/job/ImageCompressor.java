/*
 * Job that rewrites each listed file as a JPEG whose longer edge is at most maxSize, keeping the
 * aspect ratio, and stores the resulting files on the input for getResults. compress decodes each
 * path, scales it through scaleBitmap when needed and writes it through saveBitmap. Paths that do
 * not decode as images pass through unchanged. The results keep the same order as paths.
 */
package com.talverix.b7buyer.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.talverix.b7buyer.util.JobHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JobHandler config use for compress images
 * maxSize	the long edge's max length of image, not the short edge
 * paths	file paths
 * results	the files after compression
 */
public class ImageCompressor implements JobHandler.Job<ImageCompressor> {

	public int maxSize;
	public List<String> paths;
	private List<File> results;
	
	@Override
	public JobHandler.Job execute(ImageCompressor input) {
		// paths and maxSize come from the object execute runs on, while the results are stored on
		// input.
		input.setResults(compress(paths, maxSize));
		return input;
	}
	
	private void setResults(List<File> results){
		this.results = results;
	}
	
	public List<File> getResults() {
		return results;
	}
	
	private List<File> compress(List<String> paths, int maxSize) {
		List<File> results = new ArrayList<File>();
		for (String path : paths) {
			Bitmap src = BitmapFactory.decodeFile(path);
			if (src == null) {
				// not image, don't compress
				results.add(new File(path));
				continue;
			}
			float width = src.getWidth();
			float height = src.getHeight();
			boolean isHorizontal = width >= height;
			float borderSize = isHorizontal ? width : height;
			// With maxSize 1000, a 4000x3000 image is horizontal with ratio 0.75 and becomes
			// 1000x750. A 3000x4000 image has ratio 1.333 and becomes 750x1000. An image already
			// within the limit is still re-encoded below.
			if (borderSize > maxSize) {
				float ratio = height / width;
				float destWidth = maxSize;
				float destHeight = maxSize;
				if (isHorizontal) {
					destHeight = maxSize * ratio;
				} else {
					destWidth = maxSize / ratio;
				}
				src = scaleBitmap(src, destWidth, destHeight);
			}
			File actual = saveBitmap(path, src);
			results.add(actual);
		}
		return results;
	}
	
	/**
	 * scale bitmap
	 * @param src from where to scale
	 */
	private Bitmap scaleBitmap(Bitmap src, float destWidth, float destHeight) {
		int oldWidth = src.getWidth();
		int oldHeight = src.getHeight();
		// The two factors differ only by rounding, because the destination size was derived from
		// the same aspect ratio.
		float scaleWidth = destWidth / oldWidth;
		float scaleHeight = destHeight / oldHeight;
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		Bitmap dest = Bitmap.createBitmap(src, 0, 0, oldWidth, oldHeight, m, true);
		return dest;
	}
	
	/**
	 * save bitmap to file
	 * @param path from where to refer file
	 */
	private File saveBitmap(String path, Bitmap bitmap) {
		File file=new File(path);
		BufferedOutputStream bs;
		try {
			// Each call writes to a new temp file, so the source file is never overwritten. On
			// IOException the File for the original path is returned instead. Quality 100 means
			// the size saving comes mainly from scaling.
			File out = File.createTempFile("compressed", ".jpg");
			bs = new BufferedOutputStream(new FileOutputStream(out));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
			bs.flush();
			bs.close();
			file = out;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}

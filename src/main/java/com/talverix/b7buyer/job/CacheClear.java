/*
 * Empties a fixed image cache directory as a job, then sets the input's sizeText to "0" and
 * returns the input. deleteRecursive works depth first, so each directory is already emptied
 * before its own delete is tried.
 */
package com.talverix.b7buyer.job;

import com.talverix.b7buyer.util.JobHandler;

import java.io.File;

public class CacheClear implements JobHandler.Job<CacheClear> {
	
	public String sizeText = "0KB";
	
	@Override
	public CacheClear execute(CacheClear input) {
		File directory = new File("data/data/com.talverix.b7buyer/cache/picasso-cache");
		CacheClear.deleteRecursive(directory);
		input.sizeText = "0";
		return input;
	}
	
	/**
	 * Deletes only the children of fileOrDirectory, not fileOrDirectory itself. A null listing,
	 * from a missing path or a plain file, ends the recursion.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		File[] files = fileOrDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File child : files) {
			if (child.isDirectory()) {
				deleteRecursive(child);
				try {
					child.delete();
				} catch (Exception e) {
				}
				continue;
			}
			if (child.exists()) {
				deleteRecursive(child);
				try {
					child.delete();
				} catch (Exception e) {
				}
			}
		}
	}
}

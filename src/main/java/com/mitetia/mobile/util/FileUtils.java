/*
 * Copies a bundled asset to a file of the same name under the cache folder that StorageUtils
 * chooses, and returns that file.
 */
package com.mitetia.mobile.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies an asset into the cache folder and returns the copy.
	 */
	public static File fileFromAsset(Context context, String assetName) throws IOException {
		File file = new File(StorageUtils.getCacheDirectory(context), assetName);
		// Asset names may contain folders, so the parent folders are created first; an existing
		// file is overwritten.
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(assetName);
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
		return file;
	}
}

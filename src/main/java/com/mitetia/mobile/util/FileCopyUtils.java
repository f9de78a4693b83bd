package com.mitetia.mobile.util;

import java.io.IOException;
import java.io.Reader;

public class FileCopyUtils {

	/**
	 * Reads the whole reader into a string and closes it.
	 */
	public static String copyToString(Reader reader) throws IOException {
		// try-with-resources closes the reader even when a read throws.
		try (Reader in = reader) {
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			// read returns -1 only at the end; an empty reader gives "".
			while ((n = in.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		}
	}
}

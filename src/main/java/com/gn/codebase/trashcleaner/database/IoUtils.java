/*
 * Provides stream and text helpers for the database package: splitting a CSV line, opening the
 * first entry of a zip stream, copying one stream into another and reading a whole stream as a
 * string. Checked exceptions from I/O are thrown on unchanged through rethrowUnchecked, so callers
 * need not declare them.
 */
package com.gn.codebase.trashcleaner.database;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class IoUtils {

	/**
	 * The tag takes DatabaseHelper's name, so these log lines appear under that class.
	 */
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	// Splits on the separator, ignoring separators inside double quotes
	public static List<String> splitCsvLine(String item, char splitter) {
		final List<String> out = new ArrayList<String>();
		int quote = 0;
		StringBuilder builder = new StringBuilder();
		final char[] chars = item.toCharArray();
		for (int i = 0; i < item.length(); i++) {
			if (chars[i] == '"') {
				quote = quote == 0 ? 1 : 0;
			}
			// Quote characters are kept in the field, and empty fields are dropped because an
			// empty builder is never added. For example, splitting a,"b,c",,d on a comma gives a,
			// "b,c" and d.
			if (chars[i] == splitter && quote == 0) {
				if (builder.length() > 0) {
					out.add(builder.toString().trim());
					builder = new StringBuilder();
				}
			} else {
				builder.append(chars[i]);
			}
		}
		if (builder.length() > 0) {
			out.add(builder.toString().trim());
		}
		return out;
	}
	
	public static ZipInputStream openZipStream(final InputStream inputStream) {
		try {
			ZipInputStream zipStream = new ZipInputStream(inputStream);
			// Positions the stream at the first entry so later reads return that entry's bytes,
			// and an archive with no entries yields null instead of a stream.
			ZipEntry entry = zipStream.getNextEntry();
			if (entry != null) {
				Log.w(TAG, "extracting file: '" + entry.getName() + "'...");
			}else{
				zipStream = null;
			}
			return zipStream;
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}
	
	public static void copyStream(final InputStream inputStream, final OutputStream outputStream) {
		try {
			byte[] buffer = new byte[1024];
			int read;
			// The loop stops when read returns 0 or -1, and both streams are closed afterwards, so
			// callers cannot reuse them.
			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}
	
	public static String readStreamToString(final InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token, and on empty input it throws NoSuchElementException.
        return new Scanner(inputStream).useDelimiter("\\A").next();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original Throwable is thrown as is, and the
		// RuntimeException return type only lets callers write throw; nothing is ever returned.
		throw (T) thrown;
	}
}

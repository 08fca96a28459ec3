/*
 * Maps a package's declared activities to aliases from the cleaner database, in the order of the
 * package's activity array.
 */
package com.gn.codebase.trashcleaner.model;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.gn.codebase.trashcleaner.database.CleanerDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityNameExtractor {

	private static final HashMap<String, String> cache = new HashMap<String, String>() {

	};

	/**
	 * Returns an empty list when the package declares no activities; a null alias is dropped, and
	 * a repeated alias is kept only at its first position.
	 */
	public static ArrayList<String> extractActivityNames(CleanerDatabase db, PackageInfo info) {
		ArrayList<String> list = new ArrayList<>();

		if (info.activities != null) {
			for (ActivityInfo a : info.activities) {
				String alias;
				// Only activities declared outside the app's own package are looked up
				if (!a.name.startsWith(info.packageName)) {
					alias = db.findAliasByFile(a.name);
					if (alias != null && !list.contains(alias)) {
						list.add(alias);
					}
				}
			}
		}

		return list;
	}
}

/*
 * Holds a decrypted name and path pair returned by CleanerDatabase.findEntryByFile.
 */
package com.gn.codebase.trashcleaner.database;

public class PathEntry {

	public String name;
	public String path;

	public PathEntry(String name, String path) {
		this.name = name;
		this.path = path;
	}
}

package com.gn.codebase.trashcleaner.model;

public class TrashEntry {
	/**
	 * Only size is set here. The other fields start at their defaults.
	 */
	public TrashEntry(int s) {
		this.size = s;
	}

	public String label;
	public int type;
	public int size;
	public int count;
}

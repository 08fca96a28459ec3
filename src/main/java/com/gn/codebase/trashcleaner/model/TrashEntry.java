package com.gn.codebase.trashcleaner.model;

public class TrashEntry {
	/**
	 * Only group is set here. The other fields start at their defaults.
	 */
	public TrashEntry(int group) {
		this.group = group;
	}

	public String label;
	public int titleRes;
	public int group;
	public int iconRes;
}

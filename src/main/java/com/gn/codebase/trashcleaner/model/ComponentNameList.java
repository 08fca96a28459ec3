/*
 * An app record that also carries a list of name strings, stored and returned as the same list
 * object.
 */
package com.gn.codebase.trashcleaner.model;

import com.gn.clean.codebase.backup.AppRecord;

import java.util.ArrayList;

public class ComponentNameList extends AppRecord {
	private ArrayList<String> names;

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<String> getNames() {
		return names;
	}
}

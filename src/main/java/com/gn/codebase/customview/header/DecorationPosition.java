package com.gn.codebase.customview.header;

/**
 * Where section headers are drawn relative to the rows: UnderItems draws them before the rows, so
 * rows that slide over a header cover it.
 */
public enum DecorationPosition {
    UnderItems
}

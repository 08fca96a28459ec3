/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.gn.codebase.droidfiles.event;

public class Marker {
}

// Stand-in for MPAndroidChart 3.0.0-beta1 (not served by any registry reachable here): only the
// members the junk cleaner and the data monitor call. It keeps the data it is given.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}

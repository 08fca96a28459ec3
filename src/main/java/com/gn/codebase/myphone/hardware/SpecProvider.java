/*
 * getSpecs returns a list of rows; each row is a map holding "name" and "value" keys.
 */
package com.gn.codebase.myphone.hardware;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SpecProvider {
    public abstract ArrayList<HashMap<String, String>> getSpecs(Context context);
}

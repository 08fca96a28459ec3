/*
 * Blocks typed or pasted text containing any character from forbiddenChars: a match returns an
 * empty string, dropping the whole inserted chunk, while null keeps the input unchanged.
 */
package com.gn.codebase.droidfiles.filesystem;

import android.text.InputFilter;
import android.text.Spanned;

public class FileNameFilter implements InputFilter
{
    private static String forbiddenChars = "/*\":?\\|<>";

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        for (int i = start; i < end; i++)
        {
            if (forbiddenChars.contains(source.subSequence(i, i + 1)))
            {
                return "";
            }
        }
        return null;
    }
}

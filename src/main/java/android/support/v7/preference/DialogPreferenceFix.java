package android.support.v7.preference;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;

/**
 * A DialogPreference that shows its own message dialog: preference-v7's PreferenceFragmentCompat
 * has no dialog for a plain DialogPreference and throws when one is clicked.
 */
public class DialogPreferenceFix extends DialogPreference {

    public DialogPreferenceFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setMessage(getDialogMessage())
                .setPositiveButton(getPositiveButtonText(), null)
                .show();
    }
}

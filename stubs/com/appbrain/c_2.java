// Stand-in for the offer-wall SDK (not served by any registry reachable here): the offer wall that
// PromotionAdapter binds to its button. It shows nothing, so the button does nothing.
package com.appbrain;

import android.app.Activity;
import android.widget.Button;

public final class c_2 {
    c_2() {
    }

    public void a(Activity activity, Button button) {
    }
}

// Stand-in for moe.banana's toast-compat, which no registry here serves: it hands on to Toast.
package moe.banana.support;

import android.content.Context;
import android.widget.Toast;

public final class ToastCompat {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // Plain Toast; the library adds window-token crash handling.
        return Toast.makeText(context, text, duration);
    }
}

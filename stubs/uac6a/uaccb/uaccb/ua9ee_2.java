// Stand-in for an obfuscated outside helper (Anko's textColor property setter): sets a TextView's text colour.
package uac6a.uaccb.uaccb;

import android.widget.TextView;

public final class ua9ee_2 {
    private ua9ee_2() {
    }

    public static void 곋(TextView view, int color) {
        view.setTextColor(color);
    }
}

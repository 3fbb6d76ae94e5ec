/*
 * Replaces each two-character backslash-n sequence with an HTML break, then parses the string as
 * compact-mode HTML.
 */
package com.g2.lib;

import android.text.Html;
import android.text.Spanned;

public class G2TextLib {
    public static Spanned formatText(String value) {

        String formattedString = value.replace("\\n", "<br />");

        Spanned spanned = Html.fromHtml(formattedString, Html.FROM_HTML_MODE_COMPACT);

        return spanned;
    }

}

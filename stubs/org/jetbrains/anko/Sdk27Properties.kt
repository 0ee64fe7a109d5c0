// Stand-in for Anko's textColor view property (Anko is not served here): sets a TextView's text colour.
package org.jetbrains.anko

import android.widget.TextView

/**
 * Readable here, whereas Anko's textColor getter is marked an error and throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

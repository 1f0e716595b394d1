// Stand-in for Anko's view helpers (not served here): the one property the app sets.
package org.jetbrains.anko

import android.view.View
import androidx.core.content.ContextCompat

/**
 * Reading throws UnsupportedOperationException here; Anko throws its AnkoException.
 */
var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("backgroundColorResource can only be set")
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

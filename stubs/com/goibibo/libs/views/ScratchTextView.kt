// Stand-in for ScratchTextView (not served here): a plain text view with the reveal listener type.
package com.goibibo.libs.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * No scratch layer here; the reveal listener is never called.
 */
class ScratchTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    interface IRevealListener {
        fun onRevealed(tv: ScratchTextView?)
        fun onRevealPercentChangedListener(stv: ScratchTextView?, percent: Float)
    }
}

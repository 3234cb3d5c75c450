/*
 * Adds a click listener that drops taps within one second of the last accepted tap.
 */
package taldarel.shared.ui

import android.os.SystemClock
import android.view.View

fun View.setSingleTapOnClickListener(onTap: (View) -> Unit) {
    var last = -1000L
    setOnClickListener {
        if (SystemClock.elapsedRealtime() - last >= 1000) {
            last = SystemClock.elapsedRealtime()
            onTap(it)
        }
    }
}

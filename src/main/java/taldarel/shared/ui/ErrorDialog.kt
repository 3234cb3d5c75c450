/*
 * Shows a fixed message chosen by ErrorType in a dialog. Its only button just closes the dialog.
 */
package taldarel.shared.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog

enum class ErrorType(val message: String) {
    Login("Wrong username or password."),
    InvalidSubscription("This account has no subscription for this app.")
}

object ErrorDialog {
    fun displayError(activity: Activity, type: ErrorType, button: String = "OK") {
        AlertDialog.Builder(activity).setMessage(type.message).setPositiveButton(button, null).show()
    }
}

/*
 * Shows a one-button dialog asking the user to pick a client. A caller-set action runs on every
 * dismissal, whether by OK, back or an outside tap. The action is a plain field that defaults to a
 * no-op.
 */
package taldarel.application.authentication.trainer

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class TrainerIntroductionFragment : DialogFragment() {
    private var onDismiss = {}

    fun setOnDismiss(action: () -> Unit) {
        onDismiss = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage("Next, pick one of your clients.").setPositiveButton("OK", null).create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss()
    }
}

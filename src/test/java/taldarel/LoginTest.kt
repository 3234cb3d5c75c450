/*
 * Drives the login screen under Robolectric and checks the toast or dialog that each login path
 * ends on. Replies come from a background thread and are posted to the main looper. Because of
 * that, each step calls await before asserting.
 */
package taldarel

import android.os.Looper.getMainLooper
import android.widget.TextView
import com.taldarel.ptd.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import org.robolectric.shadows.ShadowToast.shownToastCount

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from a freshly set-up
     * MainActivity.
     */
    private val activity = buildActivity(MainActivity::class.java).setup().get()

    private fun view(id: Int) = activity.findViewById<TextView>(id)!!

    private fun logIn(user: String, password: String) {
        view(R.id.username).text = user
        view(R.id.password).text = password
        view(R.id.login).performClick()
        await()
    }

    /**
     * Polls up to 99 times, roughly 5 seconds. Each round sleeps 50 ms and then drains queued
     * main-looper work. It returns as soon as any dialog is showing or any toast has appeared.
     */
    private fun await() {
        repeat(99) {
            if (getLatestDialog()?.isShowing == true || getTextOfLatestToast() != null) return
            Thread.sleep(50)
            shadowOf(getMainLooper()).idle()
        }
    }

    @Test
    fun clientLogsIn() {
        logIn("anna", "pw1")
        assertEquals("Login complete", getTextOfLatestToast())
    }

    @Test
    fun trainerDismissesIntroAndSelectsClient() {
        logIn("ben", "pw2")
        // Dismissing the trainer introduction dialog should lead on to client selection.
        getLatestDialog().dismiss()
        await()
        assertEquals("Select a client", getTextOfLatestToast())
    }

    @Test
    fun wrongPasswordShowsLoginError() {
        logIn("anna", "wrong")
        assertEquals("Wrong username or password.", getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text)
        // A failed login is expected to clear the password field.
        assertEquals("", view(R.id.password).text.toString())
    }

    @Test
    fun forgotPasswordIsAnnouncedOnce() {
        // Both clicks come well within one second, so the second is expected to be dropped and
        // only one toast shown.
        repeat(2) { view(R.id.forgotPasswordBtn).performClick() }
        assertEquals(1, shownToastCount())
        assertEquals("Forgot password", getTextOfLatestToast())
    }
}

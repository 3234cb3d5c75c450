/*
 * Opens the app on the login screen by putting a new LoginFragment into the activity's content
 * view whenever the activity is created.
 */
package taldarel

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import taldarel.application.authentication.login.LoginFragment

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().replace(android.R.id.content, LoginFragment.newInstance()).commit()
    }
}

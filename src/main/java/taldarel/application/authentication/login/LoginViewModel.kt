/*
 * Runs API calls on a background thread and passes each parsed result to its callback on the main
 * thread. The lambda fields only show a toast naming the next step. Every call goes through
 * request, which reads the base URL and the stored JWT through App.appContext, so App.onCreate
 * must have run first.
 */
package taldarel.application.authentication.login

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.taldarel.ptd.R
import taldarel.App
import taldarel.model.Person
import taldarel.model.Token
import taldarel.model.Trainer
import taldarel.store.JWTToken
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class LoginViewModel {
    // The screens these steps lead to are not part of this app.
    val selectForgotPassword = { announce("Forgot password") }
    /**
     * Joins trainer names with commas, e.g. trainers A and B give "Select a trainer: A, B".
     */
    val selectTrainer = { trainers: List<Trainer> -> announce("Select a trainer: " + trainers.joinToString { it.name }) }
    val selectClient = { announce("Select a client") }
    val loginComplete = { announce("Login complete") }

    fun attemptLogin(userName: String, password: String, appId: String, completion: (Result<Token?>) -> Unit) =
        request("login", completion, mapOf("username" to userName, "password" to password, "appId" to appId))

    fun getUserProfile(completion: (Result<Person?>) -> Unit) = request("profile", completion)

    fun getTrainers(completion: (Result<List<Trainer>?>) -> Unit) = request("trainers", completion)

    /**
     * Reified so that the TypeToken captures the caller's concrete type, such as List<Trainer>,
     * not an erased T.
     */
    private inline fun <reified T> request(path: String, crossinline completion: (Result<T?>) -> Unit, body: Any? = null) {
        thread {
            val result = runCatching {
                val connection = URL(App.appContext.getString(R.string.api_url) + path).openConnection() as HttpURLConnection
                connection.setRequestProperty("Authorization", "Bearer " + JWTToken(App.appContext).token)
                if (body != null) {
                    connection.doOutput = true
                    connection.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
                }
                // Any status but 200 becomes a failure whose message is the code, e.g. "401".
                // runCatching also turns network and parse errors into failures.
                if (connection.responseCode != 200) throw Exception(connection.responseCode.toString())
                Gson().fromJson<T>(connection.inputStream.reader(), object : TypeToken<T>() {}.type)
            }
            // Both success and failure reach completion on the main looper, so callbacks may touch
            // views.
            Handler(Looper.getMainLooper()).post { completion(result) }
        }
    }

    private fun announce(text: String) = Toast.makeText(App.appContext, text, Toast.LENGTH_SHORT).show()
}

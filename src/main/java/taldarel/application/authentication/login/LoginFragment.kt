/*
 * Runs the login screen: a tap on the login view shows a spinner, hides the keyboard and sends the
 * entered credentials through the shared LoginViewModel. On success the JWT is stored, the user
 * profile is fetched and saved to UserPreferences, and the flow branches by user type. Clients go
 * straight to fetching trainers, while other users first see a TrainerIntroductionFragment dialog
 * whose dismissal fetches trainers. The trainer result then ends in one of the view model's
 * navigation callbacks: selectClient, selectTrainer or loginComplete. On a failed login the
 * spinner is hidden, the password is cleared and an error dialog is shown.
 */
package taldarel.application.authentication.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.taldarel.ptd.R
import taldarel.App
import taldarel.application.authentication.trainer.TrainerIntroductionFragment
import taldarel.coordinators.AuthenticationCoordinator
import taldarel.model.UserType
import taldarel.shared.ui.ErrorDialog
import taldarel.shared.ui.ErrorType
import taldarel.shared.ui.setSingleTapOnClickListener
import taldarel.store.JWTToken
import taldarel.store.UserPreferences

class LoginFragment : Fragment() {
    /**
     * Taken from AuthenticationCoordinator in onCreate rather than built here, so the navigation
     * lambdas invoked below come from the coordinator.
     */
    private lateinit var viewModel: LoginViewModel
    private lateinit var trainerIntro : TrainerIntroductionFragment
    /**
     * Assigned in onActivityCreated, so every callback path that reads or writes it depends on
     * that having already run; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs : UserPreferences
    private var forgotPasswordButton : Button? = null

    companion object {

        @JvmStatic
        fun newInstance(): LoginFragment {
            val fragment = LoginFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthenticationCoordinator.loginViewModel.apply {
            viewModel = this
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.setShowHideAnimationEnabled(false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        // Created before the click listeners are attached, so prefs exists by the time any login
        // callback can fire.
        prefs = UserPreferences()

        forgotPasswordButton = view?.findViewById(R.id.forgotPasswordBtn)

        forgotPasswordButton?.setSingleTapOnClickListener {
            forgotPassword()
        }

        // The spinner is made visible here and is hidden again only in the failure branch of
        // attemptLogin.
        view?.findViewById<View>(R.id.login)!!.setSingleTapOnClickListener {
            view?.findViewById<ProgressBar>(R.id.loading)!!.visibility = View.VISIBLE
            hideKeyboard(it)
            attemptLogin("com.example.app")
        }
    }

    private fun attemptLogin(appId : String) {
        val userName = view?.findViewById<EditText>(R.id.username)!!.text.toString()
        val password = view?.findViewById<EditText>(R.id.password)!!.text.toString()

        viewModel.attemptLogin(userName, password, appId) { result ->
            if (result.isSuccess) {
                // A null token here still writes null through token?.token into JWTToken.
                val token = result.getOrNull()

                // Save JWT token
                JWTToken(App.appContext).token = token?.token

                // Get user profile
                getUserProfile()
            } else {
                view?.findViewById<ProgressBar>(R.id.loading)!!.visibility = View.INVISIBLE
                // Clearing the password means a retry needs it typed again, while the username is
                // kept.
                view?.findViewById<EditText>(R.id.password)!!.setText("")
                // The exception message is compared as text: "403" gives the InvalidSubscription
                // dialog, while any other message, or no message (which falls back to "400"),
                // gives the Login dialog with "Close".
                val error = result.exceptionOrNull()?.localizedMessage ?: "400"
                if (error == "403") {
                    ErrorDialog.displayError(
                        requireActivity(),
                        ErrorType.InvalidSubscription
                    )
                } else {
                    ErrorDialog.displayError(requireActivity(), ErrorType.Login, "Close")
                }
            }
        }
    }

    private fun forgotPassword() {
        viewModel.selectForgotPassword.invoke()
    }

    private fun getUserProfile() {
        viewModel.getUserProfile { result ->
            if (result.isSuccess) {
                val person = result.getOrNull()
                prefs.currentUser = person
                // userType is read from prefs right after currentUser is stored, so the branch
                // depends on the profile just saved.
                if (prefs.userType == UserType.client) {
                    getTrainers()
                } else {
                    showTrainerIntro()
                }
            }
        }
    }

    private fun getTrainers() {
        viewModel.getTrainers { trainers ->

            if(trainers.isSuccess) {
                // A successful but null list counts as 0 trainers.
                val numTrainers = trainers.getOrNull()?.size ?: 0
                // The role here comes from the stored JWT, not from prefs.userType. A trainer
                // token always takes the first trainer, if any, and moves on to client selection,
                // whatever the count.
                if (JWTToken(App.appContext).userType == UserType.trainer) {
                    prefs.selectedTrainer = trainers.getOrNull()?.firstOrNull()
                    viewModel.selectClient.invoke()
                } else if (numTrainers > 1) {
                    // Return user to select trainer
                    viewModel.selectTrainer.invoke(trainers.getOrNull()!!)
                } else {
                    // With 1 trainer, that trainer is stored; with 0, selectedTrainer becomes
                    // null. Both cases still complete login.
                    prefs.selectedTrainer = trainers.getOrNull()?.firstOrNull()
                    viewModel.loginComplete.invoke()
                }
            }
        }
    }

    private fun showTrainerIntro() {
        // Show intro information
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        // Adding the transaction to the back stack lets the back button pop the intro dialog.
        ft.addToBackStack(null)
        trainerIntro = TrainerIntroductionFragment()
        trainerIntro.show(ft, "trainerIntro")
        // The listener is set after show(). Dismissal resumes the flow into getTrainers, just as
        // the client path does.
        trainerIntro.setOnDismiss {
            getTrainers()
        }
    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard without any special conditions, using the tapped view's
        // window token.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

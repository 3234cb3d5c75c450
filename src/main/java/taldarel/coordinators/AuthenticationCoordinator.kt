/*
 * Holds one LoginViewModel shared by the whole process.
 */
package taldarel.coordinators

import taldarel.application.authentication.login.LoginViewModel

object AuthenticationCoordinator {
    val loginViewModel = LoginViewModel()
}

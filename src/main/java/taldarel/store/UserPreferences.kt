/*
 * Keeps the user and the chosen trainer in file-level memory, shared by every instance.
 */
package taldarel.store

import taldarel.model.Person
import taldarel.model.Trainer

private var user: Person? = null
private var trainer: Trainer? = null

class UserPreferences {
    var currentUser by ::user
    var selectedTrainer by ::trainer
    val userType get() = currentUser?.userType
}

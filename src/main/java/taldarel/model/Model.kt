/*
 * Types parsed from API JSON. UserType names must equal role strings exactly.
 */
package taldarel.model

enum class UserType { client, trainer }

class Token(val token: String)

class Person(val name: String, val userType: UserType)

class Trainer(val name: String)

/*
 * Stores the JWT in private preferences and reads the user's role from the token's payload.
 */
package taldarel.store

import android.content.Context
import android.util.Base64
import org.json.JSONObject
import taldarel.model.UserType

class JWTToken(context: Context) {
    private val prefs = context.getSharedPreferences("jwt", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    /**
     * Base64-decodes the middle segment of header.payload.signature as URL-safe. Its "role" value,
     * e.g. "trainer", maps to UserType.trainer.
     */
    val userType
        get() = UserType.valueOf(JSONObject(String(Base64.decode(token!!.split(".")[1], Base64.URL_SAFE))).getString("role"))
}

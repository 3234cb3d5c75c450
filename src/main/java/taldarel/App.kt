/*
 * Saves the application context at startup so code without its own Context can reach it.
 */
package taldarel

import android.app.Application
import android.content.Context

class App : Application() {
    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }
}

package org.zalrivan.morningdew.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The launcher, and the target of push and chat notifications while no MainActivity exists: it
 * hands on to MainActivity with the intent's extras and closes.
 */
class SplashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mainIntent = Intent(this, MainActivity::class.java)
        intent?.extras?.let { mainIntent.putExtras(it) }
        startActivity(mainIntent)
        finish()
    }
}

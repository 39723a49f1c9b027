/*
 * Handles the logout callback: when started it only logs that the callback arrived and closes
 * itself at once, showing nothing.
 */
package com.draverel.xraccount.service.authing

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

class AuthingLogoutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("[XrAccount][Logout]", "Logout callback received.")
        finish()
    }
}

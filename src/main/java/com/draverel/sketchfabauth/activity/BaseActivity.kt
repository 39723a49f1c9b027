/*
 * Holds the shared request code, status strings and bundle and intent keys that the login activity
 * and AuthCodeReceiver use to pass client id, redirect URI, state and results.
 */
package com.draverel.sketchfabauth.activity

import android.app.Activity

open class BaseActivity : Activity() {
    companion object {
        const val REQUEST_TYPE_LOGIN = 0

        const val RESULT_SUCCESS = "Success"
        const val RESULT_FAIL = "Fail"

        const val TAG_RESULT_STATUS = "result_status"
        const val TAG_RESULT_MESSAGE = "result_message"
        const val TAG_ERROR_DESCRIPTION = "error_description"
        const val TAG_RESULT_EXCEPTION = "exception"
        const val TAG_ERROR_CODE = "error_code"
        /**
         * Key of the extra that prepareIntent sets to mark a launch made through it.
         */
        const val TAG_SDK_CALL = "createLoginIntent"

        const val TAG_CLIENT_ID = "sketchfab_client_id"
        const val TAG_GAME_SERVER = "game_server"
        const val TAG_REDIRECT_URI = "redirect_uri"
        const val TAG_STATE = "state"
    }
}

/*
 * Holds shared preference keys, request codes and login modes in one object, so the rest of the
 * app uses the same values.
 */
package com.zalvilio.word.util

object AppConstants {
    const val BREAK: String = "BREAK"
    const val LIVE: String = "LIVE"
    /**
     * NULL_INDEX is the four-letter text "null", not a null reference, and unlike the const values
     * it is internal to the module.
     */
    internal val NULL_INDEX: String = "null"

    // constants are list here
    const val PREF_NAME = "thirty-sec"

    const val USER_NAME = "USER_NAME"
    const val USER_ID = "USER_ID"
    const val USER_EMAIL = "USER_EMAIL"

    const val RC_SIGN_IN = 3

    /**
     * These codes 0, 1 and 2 differ from each other and from RC_SIGN_IN's 3.
     */
    const val REQUEST_FILE = 0
    const val REQUEST_VIDEO_CAPTURE = 1
    const val REQUEST_IMAGE = 2

    enum class LoggedInMode constructor(val type: Int) {


        LOGGED_IN_MODE_LOGGED_OUT(0),
        LOGGED_IN_MODE_GOOGLE(1),
        LOGGED_IN_MODE_FB(2),
        LOGGED_IN_MODE_SERVER(3)

    }


    // paybear

    const val PAYBEAR_PUBLIC_TOKEN = "PAYBEAR_PUBLIC_TOKEN_PLACEHOLDER"

    const val PAYBEAR_SECRET_KEY = "PAYBEAR_SECRET_KEY_PLACEHOLDER"

}

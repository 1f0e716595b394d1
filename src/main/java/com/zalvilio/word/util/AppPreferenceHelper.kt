/*
 * Stores the current user's name, id, email, logged-in mode and access token in a private
 * SharedPreferences file. Each setter writes with apply(), which updates memory at once and writes
 * to disk in the background.
 */
package com.zalvilio.word.util

import android.content.Context

/**
 * Keeps the current user's details in the shared preferences file named prefFileName.
 */
class AppPreferenceHelper(context: Context, prefFileName: String) : PreferenceHelper {
    private val prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    /**
     * A missing name reads as an empty string, while a missing id, email or token reads as null.
     */
    override fun getCurrentUserName(): String = prefs.getString(AppConstants.USER_NAME, "") ?: ""
    override fun setCurrentUserName(userName: String?) = prefs.edit().putString(AppConstants.USER_NAME, userName).apply()
    override fun getCurrentUserId(): String? = prefs.getString(AppConstants.USER_ID, null)
    override fun setCurrentUserId(userId: String?) = prefs.edit().putString(AppConstants.USER_ID, userId).apply()
    override fun getCurrentUserEmail(): String? = prefs.getString(AppConstants.USER_EMAIL, null)
    override fun setCurrentUserEmail(email: String?) = prefs.edit().putString(AppConstants.USER_EMAIL, email).apply()
    /**
     * With nothing stored, the mode is the logged-out type, so a fresh install reads as signed
     * out.
     */
    override fun getCurrentUserLoggedInMode(): Int =
        prefs.getInt(PREF_KEY_USER_LOGGED_IN_MODE, AppConstants.LoggedInMode.LOGGED_IN_MODE_LOGGED_OUT.type)
    override fun setCurrentUserLoggedInMode(mode: AppConstants.LoggedInMode) =
        prefs.edit().putInt(PREF_KEY_USER_LOGGED_IN_MODE, mode.type).apply()
    override fun getAccessToken(): String? = prefs.getString(PREF_KEY_ACCESS_TOKEN, null)
    override fun setAccessToken(accessToken: String?) = prefs.edit().putString(PREF_KEY_ACCESS_TOKEN, accessToken).apply()

    companion object {
        // These keys belong to this class; the user fields use keys from AppConstants.
        private const val PREF_KEY_USER_LOGGED_IN_MODE = "PREF_KEY_USER_LOGGED_IN_MODE"
        private const val PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN"
    }
}

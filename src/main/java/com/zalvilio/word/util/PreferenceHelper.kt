/*
 * Declares get and set pairs for the current user's stored name, id, email, login mode and access
 * token.
 */
package com.zalvilio.word.util

interface PreferenceHelper {
    fun getCurrentUserName():String
    fun setCurrentUserName(userName: String?)
    fun getCurrentUserId():String?
    fun setCurrentUserId(userId: String?)
    fun getCurrentUserEmail():String?
    fun setCurrentUserEmail(email: String?)
    /**
     * Read back as the mode's Int type, not as the enum.
     */
    fun getCurrentUserLoggedInMode(): Int
    fun setCurrentUserLoggedInMode(mode: AppConstants.LoggedInMode)
    fun getAccessToken():String?
    fun setAccessToken(accessToken: String?)

}

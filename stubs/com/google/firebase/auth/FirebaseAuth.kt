// Stand-in for Firebase Authentication (not served here): an in-memory email/password sign-in
// service for this app's tests and runs. Accounts and the signed-in user are process-wide.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.randomId
import com.google.firebase.taskFrom
import com.google.firebase.voidTask

class FirebaseAuth private constructor() {

    private class Account(val uid: String, val email: String, val password: String)

    private val lock = Any()
    private val accounts = HashMap<String, Account>() // by lower-case email

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Accepts any password and email text as given and reports a taken email with a plain
     * FirebaseAuthException. Firebase instead rejects weak passwords and malformed emails and
     * raises its subclass FirebaseAuthUserCollisionException for a taken email.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = taskFrom {
        synchronized(lock) {
            if (email.lowercase() in accounts) {
                throw FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            }
            signIn(Account(randomId(28), email, password).also { accounts[email.lowercase()] = it })
        }
    }

    /**
     * Failures here are plain FirebaseAuthException, where Firebase raises more specific
     * subclasses of it.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = taskFrom {
        synchronized(lock) {
            val account = accounts[email.lowercase()] ?: throw userNotFound()
            if (account.password != password) throw wrongPassword()
            signIn(account)
        }
    }

    fun signOut() {
        currentUser = null
    }

    // Completes at once; nothing is sent.
    @Suppress("UNUSED_PARAMETER")
    fun sendPasswordResetEmail(email: String): Task<Void> = voidTask()

    private fun signIn(account: Account): AuthResult =
        AuthResult(FirebaseUser(this, account.uid, account.email).also { currentUser = it })

    private fun accountOf(user: FirebaseUser): Account =
        accounts.values.firstOrNull { it.uid == user.uid } ?: throw userNotFound()

    internal fun reauthenticate(user: FirebaseUser, credential: AuthCredential): Task<Void> = voidTask {
        synchronized(lock) {
            val account = accountOf(user)
            if (!credential.email.equals(account.email, ignoreCase = true)) {
                throw FirebaseAuthException("ERROR_USER_MISMATCH", "The supplied credentials do not correspond to the previously signed in user.")
            }
            if (credential.password != account.password) throw wrongPassword()
        }
    }

    // Removes the account and signs it out.
    internal fun delete(user: FirebaseUser): Task<Void> = voidTask {
        synchronized(lock) {
            accounts.remove(accountOf(user).email.lowercase())
            if (currentUser?.uid == user.uid) currentUser = null
        }
    }

    private fun userNotFound() = FirebaseAuthException("ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted.")

    private fun wrongPassword() = FirebaseAuthException("ERROR_WRONG_PASSWORD",
        "The password is invalid or the user does not have a password.")

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String, val email: String?) {

    // Succeeds only when the credential's email and password are this account's.
    fun reauthenticate(credential: AuthCredential): Task<Void> = auth.reauthenticate(this, credential)

    fun delete(): Task<Void> = auth.delete(this)
}

class AuthResult internal constructor(val user: FirebaseUser?)

class AuthCredential internal constructor(internal val email: String, internal val password: String)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = AuthCredential(email, password)
}

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

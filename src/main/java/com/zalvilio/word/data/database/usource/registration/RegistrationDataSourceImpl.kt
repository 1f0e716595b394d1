/*
 * Wraps Firebase email/password authentication behind RegistrationDataSource, and every method
 * shares one lazily created FirebaseAuth. The Observable methods start the Firebase call at once
 * and emit the unresolved Task, so callers must listen to it themselves. Of the suspend methods,
 * createUser waits for its result, while signInUser and deleteAccount hand back a Task. Password
 * reset runs in the background on this instance's own scope.
 */
package com.zalvilio.word.data.database.usource.registration

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.zalvilio.word.asDeffered
import com.zalvilio.word.data.models.User
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class RegistrationDataSourceImpl: RegistrationDataSource {

    /**
     * getInstance() runs on first use, not when this class is constructed.
     */
    private val auth: FirebaseAuth by lazy {
        FirebaseAuth.getInstance()
    }

    /**
     * resetUserPassword launches into this scope, so its caller neither waits for nor sees the
     * outcome.
     */
    private val job = CoroutineScope(Job())

    override fun isUserSignedIn() = auth.currentUser != null

    /**
     * Sign-out happens when this method is called, not on subscription, and the emitted value is
     * always true.
     */
    override fun signOut(): Observable<Boolean> =
        auth.signOut().let { Observable.just(true) }

    override fun createNewUser(email: String, password: String): Observable<Task<AuthResult>> =
        auth.createUserWithEmailAndPassword(email, password)
            .let {
                Observable.just(it)
            }

    override fun signUserIn(email: String, password: String): Observable<Task<AuthResult>> =
        Observable.just(auth.signInWithEmailAndPassword(email, password))


    /**
     * Any exception thrown while creating becomes null, so callers cannot tell causes of failure
     * apart.
     */
    override suspend fun createUser(user: User): AuthResult? = try { createAuthUser(user) } catch (e: Exception) { null }


    private suspend fun createAuthUser(user: User): AuthResult {
        return coroutineScope {
            // A null info passes the text "null" through toString() instead of throwing.
            auth.createUserWithEmailAndPassword(
                user.info?.email.toString(),
                user.info?.password.toString()
            ).asDeffered().await()
        }
    }

    override fun resetUserPassword() {
        job.launch {
            try {
                // With no signed-in user or no email the chain stops and nothing is sent, and any
                // exception is swallowed.
                auth.currentUser?.email?.let { auth.sendPasswordResetEmail(it) }
                    ?.asDeffered()
                    ?.await()
            } catch (e: Exception) {
            }
        }
    }


    override suspend fun signInUser(email: String, password: String): Task<AuthResult> {
        return startSignIn(email, password)

    }

    private suspend fun startSignIn(email: String, password: String): Task<AuthResult>{
        return coroutineScope {
            // The Task is returned without waiting, so the caller must observe its completion.
            auth.signInWithEmailAndPassword(email, password)

        }

    }

    override fun logOut() {
        if (auth.currentUser != null) {
            auth.signOut()
        }
    }

    override suspend fun deleteAccount(user: User): Task<Void> {
        return coroutineScope {
            // The email comes from user.email but the password from user.info, and the !! calls
            // throw before any task exists if info or the current user is null.
            val authCredential = EmailAuthProvider.getCredential(
                user.email.toString(),
                user.info!!.password.toString()
            )
            // Deletion starts only after reauthentication succeeds; if it fails, delete is never
            // called and the returned task fails, so the caller's failure branch runs.
            auth.currentUser!!.reauthenticate(authCredential).onSuccessTask { auth.currentUser!!.delete() }
        }
    }
}

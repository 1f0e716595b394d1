package com.zalvilio.word.data.database.usource.registration

import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.zalvilio.word.data.models.User
import io.reactivex.Observable

/**
 * Sign-in, sign-out and account creation return Observables wrapping Firebase Tasks;
 * deleteAccount, createUser and signInUser are suspending; createUser returns null when sign-up fails.
 */
interface RegistrationDataSource {

    fun signUserIn(email: String, password: String): Observable<Task<AuthResult>>
    fun signOut():Observable<Boolean>
    fun logOut()
    fun createNewUser(email: String, password: String): Observable<Task<AuthResult>>
    suspend fun deleteAccount(user: User): Task<Void>
    fun resetUserPassword()
    fun isUserSignedIn(): Boolean
    suspend fun createUser(user: User):AuthResult?
    suspend fun signInUser(email: String, password: String):Task<AuthResult>
}

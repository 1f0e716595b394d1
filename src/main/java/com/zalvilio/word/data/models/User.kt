/*
 * Models one user account as an object tree, with top-level profile fields and nested Info, Stats
 * and Payments records. Each property has a Gson key for JSON mapping, every class is
 * Serializable, and all fields are mutable and nullable.
 */
package com.zalvilio.word.data.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class User(
    @SerializedName("isLoggedIn") var isLoggedIn: Boolean? = false,
    @SerializedName("id") var id: String? = null,
    @SerializedName("photoUri") var photoUri: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("tokens") var tokens: Long? = null,
    @SerializedName("info") var info: Info? = Info(),
    @SerializedName("stats") var stats: Stats? = Stats(),
    @SerializedName("payments") var payments: Payments? = Payments(),
    @SerializedName("rewards") var rewards: Long? = null,
    @SerializedName("level") var level: Long? = null,
) : Serializable {

    /**
     * Unlike the primary defaults, this sets id, photoUri, name and email to empty strings and
     * tokens to 0; rewards and level stay null.
     */
    constructor(): this(false, "", "", "", "", 0L, Info(), Stats(), Payments(),  null)

    @Keep
    data class Info(
        @SerializedName("email") var email: String? = null,
        @SerializedName("password") var password: String? = null,
        @SerializedName("lastname") var lastName: String? = null
    ) : Serializable

    /**
     * The amount property is read and written under the JSON key amountWon.
     */
    @Keep
    data class Stats(
        @SerializedName("won") var won: String? = null,
        @SerializedName("amountWon") var amount: Long? = null,
        @SerializedName("amountSpent") var amountSpent: String? = null
    ) : Serializable

    @Keep
    data class Payments(
        @SerializedName("membership") var membership: String? = null,
        @SerializedName("dollar_deal") var dollar_deal: String? = null,
        @SerializedName("payouts") var payouts: String? = null,
    ) : Serializable
}

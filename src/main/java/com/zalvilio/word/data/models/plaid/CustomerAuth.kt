/*
 * Models a JSON response holding accounts with balances, identity details, an item, a request id
 * and a status code, as nested data classes. Moshi's @Json annotations map snake_case keys onto
 * camelCase properties. Every property is nullable and has a default, so each class can be built
 * with no arguments.
 */
package com.zalvilio.word.data.models.plaid

import com.squareup.moshi.Json

/**
 * The accounts list and each entry in it may be null, so readers must check both.
 */
data class CustomerAuth(
    val accounts: List<Account?>? = listOf(),
    val identity: Identity? = Identity(),
    val item: Item? = Item(),
    @Json(name = "request_id")
    val requestId: String? = "",
    @Json(name = "status_code")
    val statusCode: Int? = 0
) {
    /**
     * Built with no arguments, balances is a new Balances() with available and current at 0.0, so
     * a zero balance and a default one look the same.
     */
    data class Account(
        @Json(name = "account_id")
        val accountId: String? = "",
        val balances: Balances? = Balances(),
        val mask: String? = "",
        val name: String? = "",
        @Json(name = "official_name")
        val officialName: String? = "",
        val subtype: String? = "",
        val type: String? = ""
    ) {
        /**
         * available and current are Double, so a balance with cents in the JSON parses as it is.
         */
        data class Balances(
            val available: Double? = 0.0,
            val current: Double? = 0.0,
            @Json(name = "iso_currency_code")
            val isoCurrencyCode: String? = "",
            val limit: Any? = Any(),
            @Json(name = "unofficial_currency_code")
            val unofficialCurrencyCode: Any? = Any()
        )
    }

    data class Identity(
        val addresses: List<Addresse?>? = listOf(),
        val emails: List<Email?>? = listOf(),
        val names: List<String?>? = listOf(),
        @Json(name = "phone_numbers")
        val phoneNumbers: List<PhoneNumber?>? = listOf()
    ) {
        /**
         * accounts here is a list of strings, not Account objects.
         */
        data class Addresse(
            val accounts: List<String?>? = listOf(),
            val data: Data? = Data(),
            val primary: Boolean? = false
        ) {
            data class Data(
                val city: String? = "",
                val state: String? = "",
                val street: String? = "",
                val zip: String? = ""
            )
        }

        data class Email(
            val data: String? = "",
            val primary: Boolean? = false,
            val type: String? = ""
        )

        data class PhoneNumber(
            val data: String? = "",
            val primary: Boolean? = false,
            val type: String? = ""
        )
    }

    /**
     * Ids default to empty strings, so after construction an empty id and a defaulted one cannot
     * be told apart.
     */
    data class Item(
        @Json(name = "available_products")
        val availableProducts: List<String?>? = listOf(),
        @Json(name = "billed_products")
        val billedProducts: List<String?>? = listOf(),
        val error: Any? = Any(),
        @Json(name = "institution_id")
        val institutionId: String? = "",
        @Json(name = "item_id")
        val itemId: String? = "",
        val webhook: String? = ""
    )
}

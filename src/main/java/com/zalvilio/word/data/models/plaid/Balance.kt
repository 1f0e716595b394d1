/*
 * Moshi reads a balance response into a Balance holding a list of Account entries, each with
 * nested Balances, plus one Item, with @Json mapping snake_case keys to camelCase properties.
 */
package com.zalvilio.word.data.models.plaid

import com.squareup.moshi.Json

/**
 * Because accounts and item default to an empty list and an empty Item, code that omits them gets
 * a value rather than null.
 */
data class Balance (
        val accounts: List<Account>? = listOf(),
        val item: Item? = Item(),
        @Json(name = "request_id")
        val requestId: String? = "",
        @Json(name = "status_code")
        val statusCode: Int? = 0
) {
   /**
    * mask, subtype and type are plain strings with empty defaults, so no set of allowed values is
    * enforced here.
    */
   data class Account (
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
         * available and current are Double, so a balance with cents in the JSON parses into
         * them. limit and the unofficial currency code default to a bare Any() placeholder, not
         * null.
         */
        data class Balances (
                val available: Double? = 0.0,
                val current: Double? = 0.0,
                @Json(name = "iso_currency_code")
                val isoCurrencyCode: String? = "",
                val limit: Any? = Any(),
                @Json(name = "unofficial_currency_code")
                val unofficialCurrencyCode: Any? = Any()
        )
    }

    /**
     * error is typed Any and defaults to a bare Any(), so its JSON is not parsed into a named
     * type.
     */
    data class Item (
            @Json(name = "available_products")
            val availableProducts: List<String>? = listOf(),
            @Json(name = "billed_products")
            val billedProducts: List<String>? = listOf(),
            val error: Any? = Any(),
            @Json(name = "institution_id")
            val institutionId: String? = "",
            @Json(name = "item_id")
            val itemId: String? = "",
            val webhook: String? = ""
    )


}

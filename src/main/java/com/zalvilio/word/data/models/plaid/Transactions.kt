/*
 * Moshi-annotated data classes that mirror a transactions JSON response: the account list, the
 * linked item, request metadata and the transaction list, with nested types for balances, location
 * and payment details. Each @Json annotation maps a snake_case key to a camelCase property. Every
 * property is nullable and has a default. Fields typed Any hold whatever the parser yields for an
 * untyped value, so callers must check and cast them.
 */
package com.zalvilio.word.data.models.plaid

import com.squareup.moshi.Json

/**
 * totalTransactions is a separate field, and nothing here checks it against the size of
 * transactions. requestId defaults to an empty string and statusCode to 0, so a default instance
 * has no null metadata.
 */
data class Transactions(
    val accounts: List<Account>? = listOf(),
    val item: Item? = Item(),
    @Json(name = "request_id")
    val requestId: String? = "",
    @Json(name = "status_code")
    val statusCode: Int? = 0,
    @Json(name = "total_transactions")
    val totalTransactions: Int? = 0,
    val transactions: List<Transaction>? = listOf()
) {
    /**
     * The product fields are plain string lists. error defaults to a bare Object, so a
     * default-built Item holds a non-null error, and a null check alone cannot tell the default
     * from a real value.
     */
    data class Item(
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
    /**
     * Transaction reads the same account_id key, so a transaction can be matched to an account on
     * that string.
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
         * Balances are Double, so a balance with cents parses. Limit and
         * unofficialCurrencyCode are Any, so their default is a bare Object, not null or zero.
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

    /**
     * Amount is a Double, so an amount with cents parses as it is.
     * Pending entries carry pendingTransactionId as an untyped value.
     */
    data class Transaction(
        @Json(name = "account_id")
        val accountId: String? = "",
        @Json(name = "account_owner")
        val accountOwner: Any? = Any(),
        val amount: Double? = 0.0,
        val category: List<String>? = listOf(),
        @Json(name = "category_id")
        val categoryId: String? = "",
        val date: String? = "",
        @Json(name = "iso_currency_code")
        val isoCurrencyCode: String? = "",
        val location: Location? = Location(),
        val name: String? = "",
        @Json(name = "payment_meta")
        val paymentMeta: PaymentMeta? = PaymentMeta(),
        val pending: Boolean? = false,
        @Json(name = "pending_transaction_id")
        val pendingTransactionId: Any? = Any(),
        @Json(name = "transaction_id")
        val transactionId: String? = "",
        @Json(name = "transaction_type")
        val transactionType: String? = "",
        @Json(name = "unofficial_currency_code")
        val unofficialCurrencyCode: Any? = Any()
    ) {
        /**
         * Every field is Any, including lat and lon, so a coordinate arrives as the parser's
         * untyped number and must be cast before use.
         */
        data class Location(
            val address: Any? = Any(),
            val city: Any? = Any(),
            val lat: Any? = Any(),
            val lon: Any? = Any(),
            val state: Any? = Any(),
            @Json(name = "store_number")
            val storeNumber: Any? = Any(),
            val zip: Any? = Any()
        )

        /**
         * All eight fields are Any and default to a bare Object, so a default-built PaymentMeta
         * has no null fields.
         */
        data class PaymentMeta(
            @Json(name = "by_order_of")
            val byOrderOf: Any? = Any(),
            val payee: Any? = Any(),
            val payer: Any? = Any(),
            @Json(name = "payment_method")
            val paymentMethod: Any? = Any(),
            @Json(name = "payment_processor")
            val paymentProcessor: Any? = Any(),
            @Json(name = "ppd_id")
            val ppdId: Any? = Any(),
            val reason: Any? = Any(),
            @Json(name = "reference_number")
            val referenceNumber: Any? = Any()
        )
    }
}

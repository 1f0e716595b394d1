/*
 * Moshi maps the snake_case JSON keys onto these camelCase properties, each nullable with an
 * empty-string or zero default.
 */
package com.zalvilio.word.data.models.plaid

import com.squareup.moshi.Json

data class AuthResponse (
        @Json(name = "access_token")
        val accessToken: String? = "",
        @Json(name = "item_id")
        val itemId: String? = "",
        @Json(name = "request_id")
        val requestId: String? = "",
        @Json(name = "status_code")
        val statusCode: Int? = 0
)

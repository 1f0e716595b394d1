/*
 * Builds a Plaid API client for the sandbox environment from fixed credential values.
 */
package com.zalvilio.word.ui.plaid

import com.plaid.client.PlaidClient

class PlaidWord {
    fun plaidClient(): PlaidClient {
        return PlaidClient.newBuilder()
            .clientIdAndSecret("", "")
            .publicKey("")
            .sandboxBaseUrl()
            .build()
    }
}

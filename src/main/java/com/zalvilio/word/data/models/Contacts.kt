/*
 * A contact's id, name, email and picture; all-default fields give the no-argument constructor
 * that deserialization needs.
 */
package com.zalvilio.word.data.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Contacts(
    var id: String? = null,
    var name: String? = null,
    var email: String? = null,
    var photoUri: String? = null
) : Serializable

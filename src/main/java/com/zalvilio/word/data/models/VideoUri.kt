/*
 * Holds one video entry as nullable strings (its link, logo, title, owner details and timestamp),
 * Serializable so it can be passed whole.
 */
package com.zalvilio.word.data.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VideoUri(
    var uri: String? = null,
    var logoUri: String? = null,
    var title: String? = null,
    var ownerId: String? = null,
    var ownerEmail: String? = null,
    var ownerName: String? = null,
    var ownerImg: String? = null,
    var timestamp: String? = null,
): Serializable

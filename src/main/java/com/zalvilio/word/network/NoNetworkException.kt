/*
 * Defines the IOException subclass the interceptor throws when no network is connected.
 */
package com.zalvilio.word.network

import java.io.IOException

class NoNetworkException: IOException()

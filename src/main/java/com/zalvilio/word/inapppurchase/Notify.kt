/*
 * Declares a class whose one member function, Notify, has an empty body.
 */
package com.zalvilio.word.inapppurchase

class Notify {
    fun Notify() {
    }
}

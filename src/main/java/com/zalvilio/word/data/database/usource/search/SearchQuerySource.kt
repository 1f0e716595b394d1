/*
 * Declares user lookups whose results arrive as Firestore document changes in LiveData; name
 * search returns nothing.
 */
package com.zalvilio.word.data.database.usource.search

import androidx.lifecycle.LiveData

import com.google.firebase.firestore.DocumentChange

interface SearchQuerySource {

    fun getSearchResult(): LiveData<List<DocumentChange>>

    fun getEmailSearch(email: String): LiveData<List<DocumentChange>>

    fun getNameSearch(name: String)

}

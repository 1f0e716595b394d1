/*
 * Runs an equality query on the userList collection and publishes the matching document changes
 * through one shared LiveData. getEmailSearch starts a background coroutine and returns that
 * holder at once, so observers see results only after the query finishes. Every call writes into
 * the same holder, so a later search replaces an earlier one.
 */
package com.zalvilio.word.data.database.usource.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.asDeffered

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class SearchQuerySourceImpl(

        val firestore: FirebaseFirestore

) : SearchQuerySource{

    private val allUsersRef = firestore.collection("userList")

    private val _searchResult = MutableLiveData<List<DocumentChange>>()
    override fun getSearchResult(): LiveData<List<DocumentChange>> {
        return _searchResult
    }

    override fun getEmailSearch(email: String): LiveData<List<DocumentChange>> {

        GlobalScope.launch {

            val searchResult = findUsersByEmail(email)
            // postValue is needed because GlobalScope.launch runs off the main thread, where
            // setValue would throw.
            _searchResult.postValue(searchResult)

        }

        return getSearchResult()
    }

    private suspend fun findUsersByEmail(email: String) = coroutineScope {

        val repSearch = allUsersRef
                .whereEqualTo(
                        "email",
                        email
                )
                .get().asDeffered()

        // This expression is the block's value, so the function returns the list of document
        // changes.
        repSearch.await().documentChanges
    }

    override fun getNameSearch(name: String) {
        TODO("not implemented")
    }
}

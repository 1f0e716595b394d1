/*
 * Shows a searchable list of users. A tap on the search button clears the list and passes the
 * typed email to the presenter, which hands back a LiveData of document changes. The fragment
 * observes it and turns each change into a ListOfUserAdapter row. Taps on a row's request button
 * come back through sendRequestClicked, which pairs the tapped contact with the User stored in the
 * fragment's arguments. The presenter is built lazily on first use and attached in
 * onActivityCreated, and swipe-to-refresh swaps in a fresh instance built from the same User.
 */
package com.zalvilio.word.ui.listofusers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.two_minute_pitch_fragment.*
import org.koin.android.ext.android.getKoin

class ListOfUsersFragment : BaseFragment(), ListOfUserMVP.View {

    override fun setLayoutResId(): Int {
        return R.layout.two_minute_pitch_fragment
    }

    /**
     * Lazy Injection
     */
    val presenter: ListOfUserMVP.Presenter<ListOfUserMVP.View> by lazy{ ListOfUsersPresenters(this,
            compositeDisposable = getKoin().get(),
            schedulerProvider =  getKoin().get(),
            appDatabase = getKoin().get())
    }

    private lateinit var requestAdapter: GroupAdapter<ViewHolder>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.onAttatch(this)

        setUp()
        list_swipe.setOnRefreshListener {
            requestAdapter.clear()
            refreshFragment()
        }
    }

    private fun refreshFragment() {
        // Needs the fragment to come from instance(), or "user" is absent and this cast throws.
        val user = arguments?.getSerializable("user") as User
        // commitNow replaces this fragment synchronously with a new one carrying the same User, so
        // the list stays empty until the next search.
        activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.frag_container, instance(user))
            .commitNow()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetatch(this)
    }
    private fun setUp() {
        requestAdapter = GroupAdapter()

        search_rc_vew.layoutManager = LinearLayoutManager(context!!.applicationContext)
        search_rc_vew.adapter = requestAdapter

        search_btn.setOnClickListener {
            initSearchView()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetatch(this)
    }
    private fun setUpAdapter(listOfUserAdapter: ListOfUserAdapter) {
        requestAdapter.add(listOfUserAdapter)
    }

    private fun initSearchView() {
        requestAdapter.clear()
        val userEmail = search_txt.text.toString()
        presenter.searchInput(userEmail)

    }

    override fun sendRequestClicked(item: Contacts, position: Int, viewHolder: ViewHolder) {
        // position and viewHolder go unused here, so only the tapped contact and the argument User
        // reach the presenter.
        val user = arguments?.getSerializable("user") as User
        presenter.requestContactClicked(item, user)
    }

    override fun getEmailSearch(emailSearch: LiveData<List<DocumentChange>>) {
        // The fragment is the lifecycle owner. Each emission appends rows without clearing, so
        // clearing is left to initSearchView and the refresh listener.
        emailSearch.observe(this, Observer {
            for (document in it){
                val userInfo = document.document.toObject(Contacts::class.java)
                val userSearch = ListOfUserAdapter(userInfo, this)

                setUpAdapter(userSearch)
            }
        })
    }

    companion object{
        /**
         * The only path shown that sets "user", which refreshFragment and sendRequestClicked read back.
         */
        fun instance(user: User): ListOfUsersFragment {
            val bundle = Bundle()
            bundle.putSerializable("user", user)
            val fragment = ListOfUsersFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}

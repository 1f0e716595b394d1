/*
 * Lists the user's contacts and opens a conversation when one is chosen. Once the activity exists,
 * the presenter is attached and asked for contacts. The contacts come back through
 * `takeLiveContacts` as LiveData of Firestore document changes. Each change becomes a row after
 * the presenter's User LiveData emits. Pull-to-refresh clears the rows and puts a fresh instance
 * of this fragment in the container.
 */
package com.zalvilio.word.ui.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.ui.messages.conversation.ConversationFragment
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import org.koin.android.ext.android.get

class MainMessageFragment : BaseFragment(), MainMessageMVP.View {

    private lateinit var adapter: GroupAdapter<ViewHolder>

    /**
     * The presenter is built on first access, which is `onAttatch` in `onActivityCreated`. Its
     * three other dependencies are resolved through Koin's `get()`.
     */
    val presenter: MainMessageMVP.Presenter<MainMessageMVP.View> by lazy {
        MainMessagePresenter(
            this,
            get(), get() , get()
        )
    }



    companion object{
        fun newInstance(): MainMessageFragment{
            return MainMessageFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.onAttatch(this)
        // The adapter is created after this call. LiveData only delivers to observers whose view
        // lifecycle is at least started, so rows are added after `setRCviews` has assigned the
        // adapter.
        presenter.getContacts()
        setRCviews()
        view!!.findViewById<SwipeRefreshLayout>(R.id.testmain).
            setOnRefreshListener {
                adapter.clear()
              // `commitNow` swaps in a new fragment synchronously. The new fragment re-runs the
              // whole load, with its own presenter and observers.
              resetFrag()
            }
    }

    private fun resetFrag() {
        activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.frag_container, newInstance()).commitNow()
    }

    private fun setRCviews() {
        adapter = GroupAdapter()
        view!!.findViewById<RecyclerView>(R.id.contact_rc_view).layoutManager =
            LinearLayoutManager(
                context!!.applicationContext)
        view!!.findViewById<RecyclerView>(R.id.contact_rc_view).adapter = adapter

    }

    /**
     * Each change adds one row on the first User emission; rows are removed only by the refresh clear.
     */
    override fun takeLiveContacts(contact: LiveData<List<DocumentChange>>) {
        contact.observe(viewLifecycleOwner, Observer {
            it.forEach { document ->
                val contacts = document.document.toObject(Contacts::class.java)
                // Each change asks the presenter for the User separately and registers its own
                // observer. With N changes, N rows are added.
                val user = presenter.getUser()
                // This is an object expression rather than a lambda, so `this` inside `onChanged`
                // is the observer itself and can be passed to `removeObserver`.
                user.observe(viewLifecycleOwner, object : Observer<User> {
                    override fun onChanged(it: User) {
                        user.removeObserver(this)
                        setViewHolder(ContactViewHolder(contacts!!, this@MainMessageFragment, it))
                    }
                })
            }
        })
    }

    private fun setViewHolder(contactViewHolder: ContactViewHolder) {
           adapter.add(contactViewHolder)
           // After each add, the list scrolls to the last position. With three rows, for example,
           // it scrolls to position 2, so the newest row stays visible.
           view!!.findViewById<RecyclerView>(R.id.contact_rc_view)
               .scrollToPosition(view!!.findViewById<RecyclerView>(R.id.contact_rc_view).adapter!!.itemCount - 1)

    }

    override fun onItemClicked(position: Int, contacts: Contacts, user: User) {
        replaceFragment(ConversationFragment.instance(contacts, user), "convo")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching nulls the presenter's view and disposes its subscriptions.
        presenter.onDetatch(this)
    }

    override fun setLayoutResId(): Int {
        return R.layout.test_main_fragment
    }
}

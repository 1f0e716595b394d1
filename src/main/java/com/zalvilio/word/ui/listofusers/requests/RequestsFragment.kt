/*
 * Fragment that lists incoming contact requests for the User passed in its arguments. The setup
 * order matters: onActivityCreated attaches the presenter and creates the adapter, then onStart
 * asks the presenter for requests. The requests come back through displayRequests as LiveData and
 * become RequestViewHolder rows. An accept tap returns through acceptRequest and goes to the
 * presenter along with the stored User.
 */
package com.zalvilio.word.ui.listofusers.requests

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentChange
import com.zalvilio.word.R
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.ui.listofusers.RequestViewHolder
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import org.koin.android.ext.android.getKoin

class RequestsFragment : BaseFragment(), RequestsMVP.View {
    override fun setLayoutResId(): Int {
        return R.layout.request_fragment
    }

    private lateinit var adapter: GroupAdapter<ViewHolder>

    companion object{
        // Stores the user as a Serializable under the key that acceptRequest reads back.
        fun instance(user: User): RequestsFragment {
            val b = Bundle()
            b.putSerializable("user", user)
            val fragment = RequestsFragment()
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * Built on first use; the three data dependencies are resolved from Koin by the constructor's
     * parameter types.
     */
    val presenter: RequestsMVP.Presenter<RequestsMVP.View> by lazy{
        RequestPresenter(this, getKoin().get(), getKoin().get(), getKoin().get())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onAttatch(this)
        // The adapter must exist before onStart, because the rows that displayRequests produces
        // are added to it.
        adapter = GroupAdapter<ViewHolder>()
        requireView().findViewById<RecyclerView>(R.id.request_rc_view).layoutManager = LinearLayoutManager(this.context!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.request_rc_view).adapter = adapter

    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun displayRequests(requests: LiveData<List<DocumentChange>>) {
        // Observation follows this fragment's lifecycle, and every change in each emitted list is
        // appended as a new row.
        requests.observe(this, androidx.lifecycle.Observer {

            it.forEach {
                val req = it.document.toObject(Contacts::class.java)
                val vh = RequestViewHolder(req, this)
                setUpVh(vh)
            }
        })
    }

    private fun setUpVh(vh: RequestViewHolder) {
        adapter.add(vh)
    }

    override fun acceptRequest(contacts: Contacts, position: Int) {
        // The cast throws if the fragment was created without a user argument.
        val u: User = arguments?.getSerializable("user") as User
        presenter.acceptRequest(contacts, u)
    }

}

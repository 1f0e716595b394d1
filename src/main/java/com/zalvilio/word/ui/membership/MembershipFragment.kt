/*
 * Shows either a rewards list or an empty membership screen in one RecyclerView, chosen by the
 * "path" argument, and passes the user's actions to a presenter. The fragment is built through
 * instance(), which stores the user and path in its arguments. onActivityCreated reads them back,
 * attaches itself to the presenter, wires the shared adapter and then fills it. The presenter
 * calls back into the view methods here, such as showDeleteConfirm, remove and initPlaid. The
 * arguments must be set before onActivityCreated runs, or reading them throws.
 */
package com.zalvilio.word.ui.membership

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvilio.word.R
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.ui.plaid.PlaidApp
import com.zalvilio.word.util.SchedulerProvider
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import io.reactivex.disposables.CompositeDisposable

import kotlin.TypeCastException

import org.koin.android.ext.android.getKoin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition

class MembershipFragment : BaseFragment(), MembershipMVP.View {

    /**
     * instance(#user,#path) -> new fragment
     * it has Arguments: user & path
     */

    companion object { fun instance(user: User, path: String): MembershipFragment {
        val frag = MembershipFragment()
        val bundle = Bundle()
        // The keys "user" and "path" must match the ones read in onActivityCreated and
        // showDeleteConfirm, so changing one key means changing every read as well.
        bundle.putSerializable("user", user)
        bundle.putString("path", path)
        frag.arguments = bundle
        return frag
    } }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument throws instead of falling back to a default, so the fragment must
        // always be created through instance().
        val path = arguments?.getString("path") ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")
        val user = arguments?.getSerializable("user") as User? ?: throw TypeCastException("null cannot be cast to non-null type com.zalvilio.word.data.models.User")
        // This is the first access to presenter, so its lazy construction and the Koin lookups
        // happen here.
        presenter.onAttatch(this)

        /**
         * attach adapter & layout manager to the recycler view
         */
        requireView().findViewById<RecyclerView>(R.id.membership_rc_view).adapter = mainAdapter
        // The adapter and layout manager are set before any item is added, so inflateRewards only
        // has to add to mainAdapter.
        requireView().findViewById<RecyclerView>(R.id.membership_rc_view).layoutManager = LinearLayoutManager(requireContext().applicationContext)

        /**
         * inflateMembership()
         *
         * inflateRewards() -> (groupie adapter)
         */
        if (path == "rewards"){
            inflateRewards(user)
        } else if (path == "membership") {
            inflateMembership(user)
        }

    }

    /**
     * override fun inflateMembership(#user) -> Unit {}
     * nothing is shown for the membership path
     */
    override fun inflateMembership(user: User) {
    }

    /**
     * override fun inflateRewards(#user) -> Unit {}
     * uses groupieadapter for generic items implementation
     */
    override fun inflateRewards(user: User) {
        // The item is kept in rewardsVh and receives this fragment as its view, so its controls
        // can call the View methods.
        rewardsVh = MembersSettingsAdapter(user = user, context = requireContext().applicationContext, view = this)
        mainAdapter.add(rewardsVh)
        // With only this one item in the adapter, its position is 0, so the list scrolls to the
        // top.
        requireView().findViewById<RecyclerView>(R.id.membership_rc_view).scrollToPosition(mainAdapter.getAdapterPosition(rewardsVh))
    }

    /**
     * override fun showDeleteConfirm(#title, #msg) -> AlertDialog Unit
     *
     * : Positive: - request delete
     * : Negative: - startHome()
     * : Cancel:   - restartActivity()
     */

    override fun showDeleteConfirm(title: String, msg: String) {
        // The user is read again from the arguments so the Delete callback acts on the same user
        // that onActivityCreated showed.
        val user = getArguments()?.getSerializable("user") as User? ?: throw TypeCastException("null cannot be cast to non-null type com.zalvilio.word.data.models.User")
        with(AlertDialog.Builder(parentActivity as Context)) {
            setTitle(title)
            setMessage(msg)
            setPositiveButton("Delete", object: DialogInterface.OnClickListener { override fun onClick(p0: DialogInterface?, p1: Int) { requestDelete(user = user) } })
            setNegativeButton("Cancel", object: DialogInterface.OnClickListener { override fun onClick(p0: DialogInterface?, p1: Int) { startHome() } })
            // Back or an outside touch fires only this cancel listener, which restarts the
            // activity. The Cancel button goes home instead.
            setOnCancelListener(object: DialogInterface.OnCancelListener { override fun onCancel(p0: DialogInterface?) { restartActivity() } })
            setIcon(android.R.drawable.stat_sys_warning)
            show()
        }
    }

    private fun requestDelete(user: User){ presenter.delete(user = user) }

    /**
     * Takes the given item out of the shared adapter with removeAll.
     */
    override fun remove(vh: Item<ViewHolder>) {
        val list = mutableListOf(vh)
        list.add(vh)
        mainAdapter.removeAll(list)
    }

    override fun initPlaid() {
        showLoading(loadingText = "loading")
        // The back stack is popped first, so the Plaid fragment, tagged "plaid", replaces the
        // screen that is left.
        activity!!.supportFragmentManager.popBackStack()
        hideLoading()
        replaceFragment(fragment = PlaidApp.instance(), tag = "plaid")
    }

    override fun signOutClicked() { presenter.doSignOut() }

    /**
     * One adapter is shared by the whole fragment: inflateRewards adds to it and remove takes
     * items out.
     */
    private val mainAdapter = GroupAdapter<ViewHolder>()

    lateinit var membershipVh: Item<ViewHolder>

    /**
     * This is assigned only in inflateRewards, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rewardsVh: Item<ViewHolder>

    override fun setLayoutResId() = R.layout.membership

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    /**
     * Each dependency is resolved by its class with an empty name and no parameters, at first
     * access rather than at construction.
     */
    val presenter: MembershipMVP.Presenter<MembershipMVP.View> by lazy { MembershipPresenter(view = this, compositeDisposable = getKoin().instanceRegistry.resolve(InstanceRequest("", CompositeDisposable::class, null, emptyParameterDefinition())) as CompositeDisposable, schedulerProvider = getKoin().instanceRegistry.resolve(InstanceRequest("", SchedulerProvider::class, null, emptyParameterDefinition())) as SchedulerProvider, appDatabase = getKoin().instanceRegistry.resolve(InstanceRequest("", AppDatabase::class, null, emptyParameterDefinition())) as AppDatabase) }
}

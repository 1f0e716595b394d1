/*
 * Hosts the eight-letter challenge screen as a fragment that is built through instance with a user
 * in its arguments, inflates its layout, and lazily creates an EightLettersPresenter from
 * dependencies that Koin provides.
 */
package com.zalvilio.word.ui.challenges.eightletter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.zalvilio.word.R
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.util.SchedulerProvider
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.get

class EightLettersFragment: BaseFragment(), EightLettersMVP.View {

    companion object{

        /**
         * Use this factory instead of the constructor so the user travels in the arguments bundle
         * under the key "user" and survives the fragment being recreated; putSerializable requires
         * User to be Serializable.
         */
        fun instance(user: User): EightLettersFragment{
            val fragment = EightLettersFragment()

            val bundle = Bundle()
            bundle.putSerializable("user", user)
            fragment.arguments = bundle

            return fragment
        }

    }

    private var streamAdapter: GroupAdapter<ViewHolder>? = null

    override fun setLayoutResId(): Int {
       return R.layout.eight_letter_fragment
    }

    //presenter built lazily from injected dependencies
    val presenter: EightLettersMVP.Presenter<EightLettersMVP.View> by lazy {
        // Each get resolves from Koin only when presenter is first read, and this fragment is
        // passed in as the presenter's view.
        EightLettersPresenter(this, get<CompositeDisposable>(), get<SchedulerProvider>(), get<AppDatabase>())
    }

    override fun getWord(word: LiveData<MysteryWord>) {
        TODO("not implemented")
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }
}

/*
 * Implements the main fragment presenter on top of BasePresenter and forwards each call to a data
 * source from appDatabase. User and winner data come back as LiveData straight from those sources.
 * Profile images are saved in a coroutine. Video uploads run as Rx streams that move from the io
 * scheduler to the main scheduler and are added to the shared compositeDisposable. The view is set
 * by the constructor or attatch and cleared by detatch, and each upload callback reaches it
 * through getView()?., so nothing is shown once it is detached.
 */
package com.zalvilio.word.ui.main

import android.net.Uri
import androidx.lifecycle.LiveData
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BasePresenter
import com.zalvilio.word.util.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainFragmentPresenter : BasePresenter, MainFragmentMVP.Presenter<MainFragmentMVP.View> {



    private var view  : MainFragmentMVP.View? = null
    constructor(
        view: MainFragmentMVP.View?,
        compositeDisposable: CompositeDisposable,
        schedulerProvider: SchedulerProvider,
        appDatabase: AppDatabase) : super(compositeDisposable, schedulerProvider, appDatabase) {
        this.view = view
    }

    override fun getView(): MainFragmentMVP.View?  = view

    override fun setView(view: MainFragmentMVP.View?) {
        this.view = view
    }

    override fun attatch(view: MainFragmentMVP.View?) {
        setView(view)
    }

    override fun detatch(view: MainFragmentMVP.View?) {
         // Ignores the argument and always clears the stored view, whichever view is passed.
         setView(null)
    }

    override fun getUser(): LiveData<User> {
        return appDatabase.getUserSource().getLiveUser()
    }

    override fun getwinners(): LiveData<MysteryWord> {
        return appDatabase.getMysteryWordDataSource().streamGuesses()
    }

    override fun uploadVideoFromFile(uri: Uri, user: User) {
        // Each emitted item is an upload task. A progress listener is attached to it on the main
        // thread, and the subscription is kept in compositeDisposable so it is disposed along with
        // the presenter's other streams.
        compositeDisposable.add(appDatabase.getSettingSource().uploadVideoCapture(uri, user)
            .compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe { task ->
                task.addOnProgressListener {
                    val progress = it.bytesTransferred
                    it.totalByteCount
                    // bytesTransferred is a whole byte count, so any progress of at least one byte
                    // shows the toast. For example, 4096 passes and 0 does not, and the toast
                    // repeats on every later progress event.
                    if (progress > 0.1) {
                        getView()?.showToast("Uploading..")
                    }
                }
            })
    }

    override fun saveProfileImg(uri: Uri) {
        // Runs in GlobalScope, so the update is not tied to the view's or the presenter's
        // lifetime, and nothing here waits for it or reports its result.
        GlobalScope.launch {
            appDatabase.getSettingSource().updateProfileImage(uri)
        }
    }

    override fun saveVideoCapture(uri: Uri, user: User) {
        // Builds the same chain as uploadVideoFromFile, with the same uploadVideoCapture call and
        // progress toast.
        compositeDisposable.add(appDatabase.getSettingSource().uploadVideoCapture(uri, user)
            .compose(schedulerProvider.ioToMainObservableScheduler())
            .subscribe { task ->
                task.addOnProgressListener {
                    val progress = it.bytesTransferred
                    it.totalByteCount
                    if (progress > 0.1) {
                        getView()?.showToast("Uploading..")
                    }
                }
            })
    }
}

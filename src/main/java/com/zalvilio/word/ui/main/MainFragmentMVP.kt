/*
 * Declares the contract between the main fragment's view and its presenter: the view adds nothing
 * to MVP.FragmentView, while the presenter holds a nullable view between attatch and detatch.
 */
package com.zalvilio.word.ui.main

import android.net.Uri
import androidx.lifecycle.LiveData
import com.zalvilio.word.data.models.MysteryWord
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.MVP

interface MainFragmentMVP{

 interface View : MVP.FragmentView {

 }

 interface Presenter<V> : MVP.Presenter {
    fun attatch(view: V?)
    fun detatch(view: V?)
    fun getView() : V?
    fun setView(view : V?)
    fun uploadVideoFromFile(uri : Uri, user: User)
    fun saveProfileImg(uri : Uri)
    fun saveVideoCapture(uri : Uri, user: User)
    /**
     * Returns a LiveData stream of MysteryWord values rather than a one-off result.
     */
    fun getwinners() : LiveData<MysteryWord>
 }
}

/*
 * Shows the profile of the user passed in the arguments and starts the picker or the camera for a
 * new picture or video. The presenter is attached once the activity exists. Its getUser LiveData
 * refills the name, tokens, rewards and picture on every change, and each value from getwinners
 * adds one line to the winners list. Picked results return through onActivityResult, which hands
 * the uri to the presenter method that matches the request code.
 */
package com.zalvilio.word.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.squareup.picasso.Picasso
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.util.AppConstants
import org.koin.android.ext.android.get

/**
 * The profile: the user's name, tokens and rewards, the latest winners, and the picture and video
 * uploads.
 */
class MainFragment : BaseFragment(), MainFragmentMVP.View {

    val presenter: MainFragmentMVP.Presenter<MainFragmentMVP.View> by lazy {
        MainFragmentPresenter(this, get(), get(), get())
    }

    override fun setLayoutResId(): Int = R.layout.main_fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutResId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.attatch(this)
        val view = requireView()
        // Observed with viewLifecycleOwner, so the observers end with the view and are not doubled
        // when the view is created again.
        presenter.getUser().observe(viewLifecycleOwner, Observer { user ->
            view.findViewById<TextView>(R.id.profile_name).text = user.name
            view.findViewById<TextView>(R.id.profile_tokens).text = "Tokens: ${user.tokens}"
            // A null rewards shows as 0, and the doubled dollar sign prints a literal $; rewards 5
            // gives "Rewards: $5".
            view.findViewById<TextView>(R.id.profile_rewards).text = "Rewards: $${user.rewards ?: 0}"
            // For a null or empty photoUri Picasso is not called, and the layout's own image
            // stays.
            if (!user.photoUri.isNullOrEmpty()) Picasso.get().load(user.photoUri).into(view.findViewById<ImageView>(R.id.profile_img))
        })
        // Appends rather than replaces, so the list grows with each value; a winner without a
        // username falls back to winner, giving a line such as "Ann: STONE".
        presenter.getwinners().observe(viewLifecycleOwner, Observer { winner ->
            view.findViewById<TextView>(R.id.profile_winners).append(
                "${winner.username ?: winner.winner}: ${winner.first}${winner.second}${winner.third}${winner.fourth}${winner.fifth}\n")
        })
        view.findViewById<Button>(R.id.change_pic_btn).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), AppConstants.REQUEST_IMAGE)
        }
        view.findViewById<Button>(R.id.upload_video_btn).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), AppConstants.REQUEST_FILE)
        }
        view.findViewById<Button>(R.id.record_video_btn).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), AppConstants.REQUEST_VIDEO_CAPTURE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // For all three requests, cancelled picks and results without a uri are dropped.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        // Requires the user argument that instance() stores.
        val user = arguments?.getSerializable("user") as User
        when (requestCode) {
            AppConstants.REQUEST_IMAGE -> presenter.saveProfileImg(uri)
            AppConstants.REQUEST_FILE -> presenter.uploadVideoFromFile(uri, user)
            AppConstants.REQUEST_VIDEO_CAPTURE -> presenter.saveVideoCapture(uri, user)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detatch(this)
    }

    companion object {
        /**
         * The user is stored in the arguments as a Serializable under the key "user", so it
         * survives the fragment being recreated.
         */
        fun instance(user: User): MainFragment = MainFragment().apply {
            arguments = Bundle().apply { putSerializable("user", user) }
        }
    }
}

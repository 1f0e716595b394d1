/*
 * Shows one conversation with a contact and sends new text messages to it through a presenter.
 * instance() puts the contact and the user into the arguments. onActivityCreated reads them back,
 * sets up the RecyclerView with a GroupAdapter, attaches the presenter and hands it the contact.
 * The presenter answers through ObserveLiveMessages, and each emitted message is appended as a row
 * and scrolled into view. Typing shows or hides the send button, and a click builds a TextMessage
 * and passes it to the presenter. The adapter is cleared in onDestroyView and the presenter is
 * detached in onDestroy.
 */
package com.zalvilio.word.ui.messages.conversation

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvilio.word.R
import com.zalvilio.word.data.database.AppDatabase
import com.zalvilio.word.data.database.usource.message.NotificationMessage
import com.zalvilio.word.data.models.Contacts
import com.zalvilio.word.data.models.TextMessage
import com.zalvilio.word.data.models.User
import com.zalvilio.word.ui.base.BaseActivity
import com.zalvilio.word.ui.base.BaseFragment
import com.zalvilio.word.util.SchedulerProvider
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import org.koin.android.ext.android.get

class ConversationFragment : BaseFragment(), ConversationMVP.View {
    /**
     * Built lazily on first access in onActivityCreated, with its dependencies taken from Koin;
     * the constructor already receives this view, and onAttatch sets it again.
     */
    val presenter: ConversationMVP.Presenter<ConversationMVP.View> by lazy {
        ConversationPresenter(
                this,
                get<CompositeDisposable>(),
                get<SchedulerProvider>(),
                get<AppDatabase>()
        )
    }
    private var parent: BaseActivity? = null
    /**
     * Assigned in onActivityCreated; a row added before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageAdapter:GroupAdapter<ViewHolder>
    lateinit var anim:Animation


    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View? {
        return inflater.inflate(setLayoutResId(),container,false)
    }


    /**
     * The adapter must be in place before takeContact, because the presenter may call
     * ObserveLiveMessages at once, and that adds rows to messageAdapter.
     */
    override fun onActivityCreated(savedInstanceState:Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The non-null cast throws if the "contact" argument is missing, so the fragment needs
        // arguments like those that instance() builds.
        val contact = arguments?.getSerializable("contact") as Contacts
        messageAdapter = GroupAdapter()
        requireView().findViewById<RecyclerView>(R.id.conversation_rc_view)
            .layoutManager = LinearLayoutManager(context!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.conversation_rc_view)
            .adapter = messageAdapter
        presenter.onAttatch(this)
        presenter.takeContact(contact)

        setUp()
    }

    private fun setUp() {
        val contact = arguments?.getSerializable("contact") as Contacts
        val user = arguments?.getSerializable("user") as User

        requireView().findViewById<TextView>(R.id.contact_name).text = contact.name
        // The Support contact every account gets has no photo, so it shows none.
        requireView().findViewById<ImageView>(R.id.contact_img).setImageURI(contact.photoUri?.let { Uri.parse(it) })
        // Every keystroke that leaves text in the field calls sendBtnOnlick again; this replaces
        // the click listener with an equal one, which is harmless because it reads the text only
        // when clicked.
        requireView().findViewById<EditText>(R.id.message_input_txt)
            .addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(s:Editable?) {
                    if (s!!.isEmpty())
                        requireView().findViewById<ImageButton>(R.id.send_msg_btn).visibility = View.GONE
                    else{
                        sendBtnOnlick(contact,user)
                    }

                }

                override fun beforeTextChanged(s:CharSequence?, start:Int, count:Int, after:Int) {
                    if (s!!.isEmpty())
                        requireView().findViewById<ImageButton>(R.id.send_msg_btn).visibility = View.GONE
                }

                // Example: typing "h" gives length 1, so the button is shown; deleting it gives
                // length 0, so the button is hidden.
                override fun onTextChanged(s:CharSequence?, start:Int, before:Int, count:Int) {
                    if (s!!.length > 0) {
                        requireView().findViewById<ImageButton>(R.id.send_msg_btn).visibility =
                            View.VISIBLE
                        sendBtnOnlick(contact, user)
                    }else requireView().findViewById<ImageButton>(R.id.send_msg_btn).visibility = View.GONE
                }
            })


        // Sets the listener while the button is still hidden, as the layout starts it with the empty
        // field.
        sendBtnOnlick(contact,user)

    }

    override fun onAttach(context:Context) {
        super.onAttach(context)
        parent = parentActivity
    }


    /**
     * The message text is read when the button is clicked, not when the listener is set, so the
     * listener always sends what is in the field at that moment.
     */
    private fun sendBtnOnlick(contact:Contacts, user:User){
        requireView().findViewById<ImageButton>(R.id.send_msg_btn)
            .setOnClickListener(object: View.OnClickListener{
                override fun onClick(v:View?) {
                    val message = requireView().findViewById<EditText>(R.id.message_input_txt).text.toString()
                    // The arguments are positional: text, current time, user id, contact id, user
                    // name, "TEXT" and false, and their order must match the TextMessage
                    // constructor.
                    val newMessage = TextMessage(
                        message,
                        Calendar.getInstance().time,user.id.toString(),contact.id.toString(),user.name.toString(),
                        "TEXT",false)
                    presenter.sendMessage(newMessage)
                    // Clearing the field fires the text watcher with length 0, and that hides the
                    // send button again.
                    requireView().findViewById<EditText>(R.id.message_input_txt).text.clear()

                }

            })
    }
    companion object {
        /**
         * This is the only place shown that supplies the "contact" and "user" arguments, which
         * onActivityCreated and setUp cast as non-null.
         */
        fun instance(contacts:Contacts, user:User) = ConversationFragment().apply {
            this.arguments= Bundle().apply {
                putSerializable("contact",contacts)
                putSerializable("user",user)

            }


        }
    }

    override fun setNotification(notification:LiveData<NotificationMessage>) {


    }


    /**
     * Each emission adds one row, while this view lasts. If one LiveData is observed and then
     * replaced, all earlier rows stay on screen.
     */
    override fun ObserveLiveMessages(message:LiveData<TextMessage>) {
        // Using viewLifecycleOwner removes the observer when the view is destroyed, and a LiveData
        // that already holds a value delivers it once the owner becomes active.
        message.observe(viewLifecycleOwner, object: Observer<TextMessage> {
            override fun onChanged(message:TextMessage) {
                setViewHolder(
                    ConversationViewHolder(
                        Observable.just(message),
                        this@ConversationFragment
                    )
                )



            }

        })
    }







    /**
     * Scrolls to itemCount - 1, the newest row; for example, after the fifth row is added it
     * scrolls to position 4.
     */
    private fun setViewHolder(messageViewHolder:ConversationViewHolder) {
        messageAdapter.add(messageViewHolder)
        requireView().findViewById<RecyclerView>(R.id.conversation_rc_view)
            .scrollToPosition(requireView().findViewById<RecyclerView>(R.id.conversation_rc_view).adapter!!.itemCount-1)
        requireView().findViewById<RecyclerView>(R.id.conversation_rc_view).isVerticalFadingEdgeEnabled

    }

    override fun onDestroyView() {
        super.onDestroyView()


        // The adapter holds rows tied to this view, and onActivityCreated builds a new one when
        // the view is created again.
        messageAdapter.clear()
    }

    override fun setLayoutResId():Int=R.layout.conversation_frag

    override fun onDestroy() {
        super.onDestroy()
        // Detaching sets the presenter's view to null and clears its subscriptions, so later
        // database emissions no longer reach this fragment.
        presenter.onDetatch(this)
    }
}

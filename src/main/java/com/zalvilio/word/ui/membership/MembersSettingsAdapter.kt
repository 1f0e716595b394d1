/*
 * Renders one Groupie row of the membership screen: it shows the user's rewards count, sets a thin
 * Roboto typeface on the section headers, and passes delete, sign-out and card-linking taps to the
 * MembershipMVP view. The edit-names button swaps visibility between the label group and the input
 * group. If the input group is already visible when the row is bound, that button instead builds a
 * User from the typed names. The User goes to checkIfEmpty, which hands it to sendUpdateToServer
 * to write the name to Firestore.
 */
package com.zalvilio.word.ui.membership

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.zalvilio.word.R
import com.zalvilio.word.data.models.User
import com.vstechlab.easyfonts.EasyFonts
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

class MembersSettingsAdapter(private val user: User, context: Context, private val view: MembershipMVP.View) : Item<ViewHolder>() {

    /**
     * Keeps the application context rather than the one passed in, so the row holds no Activity
     * reference; each bind hands it to EasyFonts.robotoThin.
     */
    private val context: Context = context.applicationContext
    /**
     * Created on first use, so rows that never save names never fetch the Firestore instance.
     */
    private val firestore by lazy {
        FirebaseFirestore.getInstance()
    }
    override fun getLayout(): Int = R.layout.membership_rewards

    override fun bind(viewHolder: ViewHolder, position: Int) {

        val itemView: View = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.rewards).text = user.rewards.toString()
        itemView.findViewById<TextView>(R.id.dashboard_txt).typeface = EasyFonts.robotoThin(context)
        itemView.findViewById<TextView>(R.id.account_info_header).typeface = EasyFonts.robotoThin(context)
        itemView.findViewById<TextView>(R.id.linked_account_header).typeface = EasyFonts.robotoThin(context)
        itemView.findViewById<TextView>(R.id.rewards_header).typeface = EasyFonts.robotoThin(context)
        itemView.findViewById<TextView>(R.id.settings_header).typeface = EasyFonts.robotoThin(context)

        itemView.findViewById<Button>(R.id.delete_account_btn).setOnClickListener {
            this.view.showDeleteConfirm("Delete Account", "Please confirm your request to permenintly delete your account and acknowledge you cannot claim any abandoned rewards")
        }

        itemView.findViewById<Button>(R.id.sign_outt_btn).setOnClickListener {
            this.view.signOutClicked()
        }

        itemView.findViewById<Button>(R.id.link_card).setOnClickListener {
            this.view.initPlaid()
        }

        // Toggles between the read-only labels and the editable name fields
        itemView.findViewById<Button>(R.id.edit_names_btn).setOnClickListener {
             if (itemView.findViewById<LinearLayout>(R.id.info_info).visibility == View.VISIBLE) {
                 itemView.findViewById<LinearLayout>(R.id.info_label_group).visibility = View.VISIBLE
                 itemView.findViewById<LinearLayout>(R.id.info_info).visibility = View.GONE
             }
                else{
                 itemView.findViewById<LinearLayout>(R.id.info_label_group).visibility = View.GONE
                 itemView.findViewById<LinearLayout>(R.id.info_info).visibility = View.VISIBLE
             }
        }

        // Checked once per bind, not per tap. A View holds a single click listener, so when this
        // is true the second setOnClickListener replaces the toggle above and the button saves
        // instead.
        if (itemView.findViewById<LinearLayout>(R.id.info_info).visibility == View.VISIBLE) {
            itemView.findViewById<Button>(R.id.edit_names_btn).setOnClickListener {
                val name = itemView.findViewById<EditText>(R.id.edt_first).text.toString()
                val last_name = itemView.findViewById<EditText>(R.id.edt_last).text.toString()
                // The new User carries the signed-in user's id and the typed name and last name, and
                // other fields take the model's defaults.
                val info = User.Info(last_name);
                val new_user = User(id = user.id, name = name, info = info);
                checkIfEmpty(new_user)
            }
        }
    }

    private fun checkIfEmpty(newUpdate: User) {
        // Name, last name and email must all be non-null and non-empty, or nothing is sent and the
        // method returns silently. The User built in bind always sets info, so the !! calls do not
        // throw for it.
        if ((newUpdate.name.isNullOrEmpty().not()) && (newUpdate.info!!.lastName.isNullOrEmpty().not()) && (newUpdate.info!!.email.isNullOrEmpty().not())) {
            sendUpdateToServer(newUpdate)
        }
    }

    private fun sendUpdateToServer(newUpdate: User) {

        // The document is keyed by the string form of the id inside the "user" collection; only
        // the name field is written, so the typed last name is not stored by this method.
        val userDocument = firestore.collection("user").document(newUpdate.id.toString())
        userDocument.update("name", newUpdate.name);
        userDocument.collection("")
    }
}

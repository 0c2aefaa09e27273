package org.zalrivan.morningdew.user

import org.zalrivan.morningdew.more.MoreFragment
import org.zalrivan.morningdew.Program
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.user.dataSource.UserContext

/** Editing the profile (name, gender, city) from the More tab saves it at the server and here. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun freshInstall() {
        Program.freshInstall()
    }

    private var standIns: standin.StandIns? = null

    @After
    fun stop() {
        Program.closeAll()
        standIns?.stop()
    }

    @Test
    fun editedProfileIsSavedAtTheServerAndShownInTheMoreTab() {
        val standIns = standin.StandIns.start().also { this.standIns = it }
        // No names are stored here, so the expected first name and the joined full name below can
        // only come from the edited fields.
        UserContext.instance.saveUser(User(userId = "ann@example.com", accountType = 2, userStatus = 1, userSignature = "sig"))
        val main = Program.launch()
        val more = Program.tab(main, R.id.item_my, MoreFragment::class.java)
        // the start's check of the account has answered (it stores the user again, with its client id)
        Program.until { UserContext.instance.isGoogleAccount && UserContext.instance.isLoggedIn && UserContext.instance.user.clientId.isNotEmpty() }
        val profile = Program.openItem(main, more, R.id.iv_avatar, UserProfileFragment::class.java)
        val page = profile.requireView()
        page.findViewById<EditText>(R.id.et_first_name).setText("Ann")
        page.findViewById<EditText>(R.id.et_last_name).setText("Lee")
        // The text typed into et_country is expected back as city, both in the posted profile and
        // in the local user.
        page.findViewById<EditText>(R.id.et_country).setText("Lisbon")
        page.findViewById<View>(R.id.v_gender).performClick()
        Program.idle()
        // The gender view opens a MaterialDialog; the cast fails if the newest dialog is of
        // another type.
        val genderDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The female choice is expected to be sent and stored as gender 2.
        genderDialog.customView!!.findViewById<RadioGroup>(R.id.radio_group).check(R.id.rb_female)
        genderDialog.getActionButton(DialogAction.POSITIVE).performClick()
        Program.idle()
        page.findViewById<View>(R.id.tv_save).performClick()

        Program.until { standIns.api.users["ann@example.com"]?.profile != null }
        val posted = standIns.api.users["ann@example.com"]!!.profile!!
        assertEquals("Ann", posted.get("firstName").asString)
        assertEquals("Lisbon", posted.get("city").asString)
        assertEquals(2, posted.get("gender").asInt)
        // Only the first name is waited for; city and gender are asserted straight after, so they
        // must be stored together with it.
        Program.until { UserContext.instance.user.firstName == "Ann" }
        assertEquals("Lisbon", UserContext.instance.user.city)
        assertEquals(2, UserContext.instance.user.gender)
        val name = more.requireView().findViewById<TextView>(R.id.tv_user_name)
        // The More tab joins first and last name with one space; the last name is checked only
        // here, not in the posted profile.
        Program.until { name.text.toString() == "Ann Lee" }
    }
}

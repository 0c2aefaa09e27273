package org.zalrivan.morningdew.user

import org.zalrivan.morningdew.more.MoreFragment
import org.zalrivan.morningdew.Program
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.zalrivan.morningdew.R
import java.util.Base64
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.Plan
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.more.MyCollectionFragment
import org.zalrivan.morningdew.more.CollectionArticleFragment
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository

/** A Google user's collection in the More tab, and logging out, which uploads it and the plans first. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @Before
    fun freshInstall() {
        Program.freshInstall()
    }

    /**
     * Set only through signedInWithACollectedArticle and null until then, which is why stop() uses
     * a safe call.
     */
    private var standIns: standin.StandIns? = null

    @After
    fun stop() {
        Program.closeAll()
        standIns?.stop()
    }

    /** A Google account signed in on this device, sync allowed, with one article collected here and not uploaded yet. */
    private fun signedInWithACollectedArticle(): standin.StandIns {
        val standIns = standin.StandIns.start().also { this.standIns = it }
        UserContext.instance.saveUser(User(userId = "ann@example.com", accountType = 2, userStatus = 1,
            firstName = "Ann", userSignature = "sig"))
        UserRepository.getInstance().setSyncAllowed(true)
        // Cleared first so the collection holds article 203 alone, since the later checks expect
        // exactly one list row and exactly one uploaded title.
        MyCollectionRepository.instance.clearAll()
        MyCollectionRepository.instance.collectArticle(Article(id = 203, title = "Bread for Today 3", type = "article", status = 1))
        return standIns
    }

    @Test
    fun myCollectionListsTheCollectedArticle() {
        signedInWithACollectedArticle()
        val main = Program.launch()
        val more = Program.tab(main, R.id.item_my, MoreFragment::class.java)
        val page = Program.openItem(main, more, R.id.tv_more_collection, MyCollectionFragment::class.java)
        val tabs = Program.texts(page.requireView().findViewById(R.id.tab_layout))
        assertEquals(3, tabs.size)
        // Program.fragment may give null here, so the page's own child fragments are searched
        // instead; first() throws if none of them is a CollectionArticleFragment.
        val articles = Program.fragment(main, CollectionArticleFragment::class.java)
            ?: page.childFragmentManager.fragments.filterIsInstance<CollectionArticleFragment>().first()
        val list = articles.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // A list without an adapter counts as zero rows, so this condition needs the adapter to
        // exist as well as its single row.
        Program.until { (list.adapter?.itemCount ?: 0) == 1 }
        val root = list.rootView
        // RecyclerView creates its row views only during layout, so the whole window is measured
        // and laid out at a fixed 1080 by 1920 before the rows' texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        Program.idle()
        assertTrue(Program.texts(list).toString(), Program.texts(list).contains("Bread for Today 3"))
    }

    @Test
    fun logoutUploadsTheCollectionAndAPlanFirst() {
        val standIns = signedInWithACollectedArticle()
        val main = Program.launch()
        val more = Program.tab(main, R.id.item_my, MoreFragment::class.java)
        // the start's check of the account has answered (it stores the user again, with its client id)
        Program.until { UserContext.instance.isGoogleAccount && UserContext.instance.isLoggedIn && UserContext.instance.user.clientId.isNotEmpty() }
        // a plan started here since, not sent yet
        PlanRepository.instance.savePlan(Plan("plan005", title = "Psalms", planDays = 5, startDate = System.currentTimeMillis(), planStatus = 2, sync = 1), true)
        val profile = Program.openItem(main, more, R.id.iv_avatar, UserProfileFragment::class.java)
        profile.requireView().findViewById<View>(R.id.tv_logout).performClick()
        Program.until { !UserContext.instance.isLoggedIn }

        val kept = standIns.api.users["ann@example.com"]!!.collection
        assertEquals(setOf("Bread for Today 3"), kept.keys)
        // The plan upload is Base64 text; the id is searched with its quotes, so a plan named
        // plan0050, for example, would not match.
        val plans = String(Base64.getDecoder().decode(standIns.api.users["ann@example.com"]!!.userPlan ?: ""))
        assertTrue(plans, plans.contains("\"plan005\""))
        // the uploaded article is no longer pending here, and the More tab shows the signed-out state
        assertFalse(MyCollectionRepository.instance.hasArticles())
        val name = more.requireView().findViewById<TextView>(R.id.tv_user_name)
        Program.until { name.text.toString() == main.getString(R.string.label_login_or_sign_up) }
    }
}

/*
 * Robolectric tests of the daily growth counting done at app start. grown() stores a LifeTree
 * model with given counts and a last-counted time a whole number of days back. Program.launch()
 * then runs the start, and the test waits on the model held in memory. Other tests check that the
 * growth is uploaded for a signed-in account that allows sync, and that the life-tree detail
 * opened from More shows a growth word.
 */
package org.zalrivan.morningdew.user

import org.zalrivan.morningdew.more.MoreFragment
import org.zalrivan.morningdew.Program
import android.content.Intent
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.more.LifeTreeDetailActivity
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.lifeTree.LifeTree
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource

/** Daily growth counting at start and its sync; the life-tree detail from the More tab. */
@RunWith(RobolectricTestRunner::class)
class GrowthTest {

    private var standIns: standin.StandIns? = null
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L

    @Before
    fun freshInstall() {
        Program.freshInstall()
        // The tree is reset after the install reset and before the server starts, so every test
        // begins from a blank tree.
        LifeTreeDataSource().resetLifeTree()
        standIns = standin.StandIns.start()
    }

    @After
    fun stop() {
        Program.closeAll()
        standIns?.stop()
    }

    /** The tree as stored: [total] days, [continuous] in a row, last counted [daysAgo] days ago. */
    private fun grown(total: Int, continuous: Int, daysAgo: Int) {
        LifeTree.getInstance().model.apply {
            lifeTree.totalDays = total
            lifeTree.continuousDays = continuous
            // For example, daysAgo = 1 gives now minus 86,400,000 ms, the previous day.
            lastDate = System.currentTimeMillis() - daysAgo * day
        }
        // Saved so that the next launch reads these values.
        LifeTree.getInstance().saveModel()
    }

    /**
     * A getter, so each wait re-reads the current model instead of one taken earlier.
     */
    private val tree get() = LifeTree.getInstance().model.lifeTree

    @Test
    fun theNextDayExtendsTheStreakAndAGapRestartsIt() {
        // Counted one day ago, so the launch adds a day to both counts: total 10 to 11 and streak
        // 5 to 6.
        grown(10, 5, daysAgo = 1)
        Program.launch()
        // The stage is also awaited because it is filled in later than the day count.
        Program.until { tree.totalDays == 11 && tree.stage != 0 }
        assertEquals(6, tree.continuousDays)
        // the server's stage for 11 days
        assertEquals(2, tree.stage)
        // Closed so that the second launch in this test runs a fresh start.
        Program.closeAll()

        // Three days since the last count is a gap, so the total still grows (11 to 12) but the
        // streak restarts at 1.
        grown(11, 6, daysAgo = 3)
        Program.launch()
        Program.until { tree.totalDays == 12 }
        assertEquals(1, tree.continuousDays)
    }

    @Test
    fun aSignedInAccountThatAllowsSyncSendsItsGrowth() {
        // Account type 2, signed in (status 1), with sync allowed on the next line, so the start
        // uploads the growth.
        UserContext.instance.saveUser(User(userId = "ann@example.com", accountType = 2, userStatus = 1, userSignature = "sig"))
        UserRepository.getInstance().setSyncAllowed(true)
        grown(10, 5, daysAgo = 1)
        Program.launch()
        // read under the stand-in's lock, which it holds while it sets both counts
        Program.until { standIns!!.api.users["ann@example.com"]?.let { synchronized(it) { it.totalDays } } == 11 }
        assertEquals(6, standIns!!.api.users["ann@example.com"]!!.continuousDays)
        // needSync returns to 0 once the upload is done.
        Program.until { LifeTree.getInstance().model.needSync == 0 }
    }

    @Test
    fun lifeTreeDetailShowsAGrowthWord() {
        // a new day: the start fetches the tree and its words
        grown(1, 1, daysAgo = 1)
        val main = Program.launch()
        val more = Program.tab(main, R.id.item_my, MoreFragment::class.java)
        // The stage comes with the fetched tree, so the detail is opened only after it has
        // arrived.
        Program.until { tree.stage != 0 }
        more.requireView().findViewById<TextView>(R.id.tv_life_tree).performClick()
        // The click starts the detail activity, and its intent is then used to launch that
        // activity.
        val next: Intent = shadowOf(main).nextStartedActivity
        assertEquals(LifeTreeDetailActivity::class.java.name, next.component!!.className)
        val detail = Program.start(LifeTreeDetailActivity::class.java, next)
        val words = detail.findViewById<TextView>(R.id.tv_growth_words)
        // The words load after the activity starts, so the test waits for them.
        Program.until { words.text.isNotEmpty() }
        // The text is also the failure message, so a mismatch shows the word that was received.
        assertTrue(words.text.toString(), standin.StandInData.growthWords.contains(words.text.toString()))
    }
}

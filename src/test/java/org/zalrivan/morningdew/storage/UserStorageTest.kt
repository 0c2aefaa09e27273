/*
 * Tests UserRepository and UserContext on an emptied database. They cover the stored signed-in
 * user and the per-user sync choice, server messages owned by the device or by a user with their
 * unread counts, replacement of growth words, and the stored life tree. LiveData taken before a
 * write is only observed through latest() after it, so its query still sees the write.
 */
package org.zalrivan.morningdew.storage

import com.blankj.utilcode.util.DeviceIdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.zalrivan.morningdew.AndroidStart
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.GrowthWords
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.encryptAes
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.dataSource.saveMessages
import org.zalrivan.morningdew.user.lifeTree.LifeTree

/** The signed-in user, the sync choice, server messages, growth words and the life tree (user and home screens). */
@RunWith(RobolectricTestRunner::class)
class UserStorageTest {
    private val users get() = UserRepository.instance

    @Before
    fun start() {
        AndroidStart.providers()
        offMain { AppDatabase.getDatabase(App.instance).clearAllTables() }
    }

    @Test
    fun signedInUserAndTheSyncChoice() {
        // It is obtained before the user exists, but no observer attaches until latest(), so the
        // query runs after saveUser.
        val profile = users.getUserLiveData()
        // userStatus 1 is what makes isLoggedIn true right after the save.
        assertTrue(UserContext.getInstance().saveUser(User(userId = "user-1", clientId = "client-1", userStatus = 1)))
        assertTrue(UserContext.getInstance().isLoggedIn)
        assertEquals("user-1", profile.latest()!!.userId)

        val allow = users.observeAllowSync()
        // A user with no stored choice is not allowed to sync.
        assertFalse(users.isCurrentSyncAllowed())
        users.setSyncAllowed(true)
        assertTrue(users.isCurrentSyncAllowed())
        // The observed flag is 1 once sync is allowed.
        assertEquals(1, allow.latest())
        // The choice is kept per user id, so another id and an empty id both read false.
        assertFalse(users.isSyncAllowed("someone-else"))
        assertFalse(users.isSyncAllowed(""))
    }

    @Test
    fun serverMessagesBelongToDeviceOrUserAndCountUnread() {
        UserContext.getInstance().saveUser(User(userId = "user-2", userStatus = 1))
        // Type 0 is a message for the device and type 2 a message for a user.
        saveMessages(listOf(
            UserMessage(id = 1, title = "Welcome", message = "for every device", type = 0),
            // the server sends the text AES-encrypted; it is stored readable
            UserMessage(id = 2, title = "New plan", message = "for this user".encryptAes(), type = 2)))
        val list = users.getMessagesForUser("user-2").latest()!!
        assertEquals(setOf(1, 2), list.map { it.id }.toSet())
        // The device message is stored under the device id, yet it is listed for user-2 too.
        assertEquals(DeviceIdManager.get().deviceId, list.first { it.id == 1 }.userId)
        assertEquals("for this user", list.first { it.id == 2 }.message)
        // A lambda, so each check gets a new LiveData that no observer holds yet, as latest()
        // needs.
        val unread = { users.getUnReadCountForUser("user-2") }
        assertEquals(2, unread().latest())
        // Status 1 marks the message read, which drops the unread count from 2 to 1.
        users.updateMessage(list.first { it.id == 2 }.copy(status = 1))
        assertEquals(1, unread().latest())
        // a message seen again from the server keeps its read state
        saveMessages(listOf(UserMessage(id = 2, title = "New plan", message = "for this user", type = 2)))
        assertEquals(1, unread().latest())
        // The user message stays with its own user, so another user's list leaves out id 2.
        assertTrue(users.getMessagesForUser("another-user").latest()!!.none { it.id == 2 })
    }

    @Test
    fun growthWordsAreReplacedAndTheLifeTreeIsKept() {
        users.saveGrowthWords(listOf(GrowthWords(0, "Roots grow in the quiet."), GrowthWords(0, "Small steps go far.")))
        // The second save replaces the stored words rather than adding to them, so one id remains.
        users.saveGrowthWords(listOf(GrowthWords(0, "Every day the tree grows.")))
        val ids = users.getGrowthWordIds()
        assertEquals(1, ids.size)
        assertEquals("Every day the tree grows.", users.getGrowthWord(ids[0])!!.text)

        val tree = LifeTree.getInstance()
        // Taken before updateDays, but observed only afterwards through latest().
        val live = tree.liveModel
        tree.updateDays(5, 3, true)
        assertEquals(5, live.latest()!!.lifeTree.totalDays)
        // Reading through the DAO shows that updateDays stored both counts, not only the in-memory
        // model.
        assertEquals(3, users.getLifeTreeDao().loadModel()!!.lifeTree.continuousDays)
    }
}

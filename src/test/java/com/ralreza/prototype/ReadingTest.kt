/*
 * Robolectric tests of the reading list, its tips dialog and the detail screen, run against the
 * ApiServer from ServerTest. Item 1, 'Morning news', has the task 'Read to the end' and a reward
 * of 10; item 2 is 'Weather'. The helpers open the list and wait for both rows, decode the item
 * from a started intent's route, and open the first item's detail screen.
 */
package com.ralreza.prototype

import android.support.v4.app.DialogFragment
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReadingTest : ServerTest() {

    private fun readTasks(): Pair<ReadTaskActivity, ListView> {
        val activity = Robolectric.buildActivity(ReadTaskActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)!!
        // The adapter is set only when the items arrive, so it is null until then.
        waitFor { list.adapter?.count == 2 }
        return Pair(activity, list)
    }

    private fun startedItem(activity: ReadTaskActivity): ReadingItem {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReadDetailActivity::class.java.name, intent.component!!.className)
        // Undoes ReadTaskFragment.open: the route's data holds the item's bytes.
        return ReadingItem.parseFrom(Route.parseFrom(intent.getByteArrayExtra("arg_base_route")).data)
    }

    private fun readDetail(): ReadDetailActivity {
        val (activity, list) = readTasks()
        list.performItemClick(null, 0, 0)
        return Robolectric.buildActivity(ReadDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    }

    @Test
    fun listsItemsAndOpensTheTappedOne() {
        val (activity, list) = readTasks()
        assertEquals("Weather", list.adapter.getItem(1))
        list.performItemClick(null, 1, 1)
        assertEquals("Weather", startedItem(activity).title)
    }

    @Test
    fun tipsDialogButtonsAreToldApartAndClose() {
        val (activity, _) = readTasks()
        val manager = activity.supportFragmentManager
        // Both buttons must close the dialog, but only btn2 opens an item, so exactly one activity
        // is started, for item 1.
        for (button in listOf(R.id.btn1, R.id.btn2)) {
            activity.findViewById<View>(R.id.button)!!.performClick()
            manager.executePendingTransactions()
            val dialog = manager.findFragmentByTag("ReadTaskTipsDialog") as DialogFragment
            dialog.dialog.findViewById<View>(button)!!.performClick()
            manager.executePendingTransactions()
            assertNull(manager.findFragmentByTag("ReadTaskTipsDialog"))
        }
        assertEquals(1, startedItem(activity).id)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun detailShowsThePageAndTaskAndSubmitsItOnce() {
        val activity = readDetail()
        assertEquals("Morning news", activity.title)
        // The server gives each item a data URL with its title as a heading.
        assertEquals("data:text/html,<h1>Morning news</h1>", shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        val task = activity.findViewById<TextView>(R.id.task)!!
        waitFor { task.text == "Read to the end" }
        val submit = activity.findViewById<View>(R.id.submit)!!
        // The first submit earns item 1's reward of 10.
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Reward: 10" }
        // A non-1 code reaches the screen as the server's message.
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Task 1 is already submitted" }
    }

    @Test
    fun backGoesBackInThePageFirst() {
        val activity = readDetail()
        val web = shadowOf(activity.findViewById<WebView>(R.id.web))
        web.setCanGoBack(true)
        // The page can go back, so the fragment takes the press and the activity stays.
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        // With no web history the press falls through, and the activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

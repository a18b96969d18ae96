/*
 * Robolectric tests of the packet screens and the list presenter against the ApiServer that
 * ServerTest starts. Answers come from background threads and are posted to the main looper, so
 * each check waits with waitFor. On the server, Lucky is open for an hour and Gone expired a
 * minute ago; Lucky holds packets 1 to 5, with (id - 1) * 20 left.
 */
package com.ralreza.prototype

import android.content.Intent
import android.view.View
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.*
import com.ralreza.prototype.network.NetModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
class HongBaoTest : ServerTest() {

    private fun texts(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    @Test
    fun groupsOpenWhenOpenAndShowTheGrabResultWhenExpired() {
        val activity = Robolectric.buildActivity(HongBaoGroupActivity::class.java).setup().get()
        // A view rebuilt mid-load loads again.
        activity.supportFragmentManager.run {
            val fragment = findFragmentById(android.R.id.content)
            repeat(2) {
                beginTransaction().detach(fragment).attach(fragment).commit()
                // Each round rebuilds the fragment's view at once, so the second round starts
                // while the first load may still be in flight.
                executePendingTransactions()
            }
        }
        val list = activity.findViewById<ListView>(R.id.list)!!
        waitFor { list.adapter?.count == 2 }
        // Lucky's count has four digits starting with 3 because it expires an hour after the
        // server was made; Gone's count is negative, e.g. -60.
        val remaining = Regex("Lucky, 3[0-9]{3} s left, Gone, -[0-9]+ s left")
        assertTrue(remaining.matches(texts(list).joinToString()))
        // Tapping the expired group must show its 'has expired' message and open nothing.
        list.performItemClick(null, 1, 1)
        waitFor { ShadowToast.getTextOfLatestToast() == "Gone has expired" }
        assertNull(shadowOf(activity).nextStartedActivity)
        list.performItemClick(null, 0, 0)
        // peek leaves the intent in place for nextStartedActivity below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HongBaoListActivity::class.java.name, intent.component!!.className)
        // The group travels as protobuf bytes under ARG_HONGBAO_GROUP.
        assertEquals("Lucky", HongBaoGroup.parseFrom(intent.getByteArrayExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)).name)
    }

    @Test
    fun packetsPageGetTheNewestAndGrab() {
        val group = HongBaoGroup.newBuilder().setId(1).setName("Lucky").build()
        HongBaoListActivity.start(RuntimeEnvironment.getApplication(), null, group)
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(HongBaoListActivity::class.java, intent).setup()
        val list = controller.get().findViewById<ListView>(R.id.list)!!
        // Page 1 is the three highest ids, 5, 4 and 3; the more button then fetches page 2, ids 2
        // and 1.
        waitFor { list.adapter.count == 3 }
        controller.get().findViewById<View>(R.id.button)!!.performClick()
        waitFor { list.adapter.count == 5 }
        assertEquals(listOf("#5, 80 left", "#4, 60 left", "#3, 40 left", "#2, 20 left", "#1, 0 left"), texts(list))
        server.groups[0].packets.add(ApiServer.Packet(6, 50))
        // The resume asks for a packet newer than the top one, #5, and the server answers with #6.
        controller.pause().resume()
        waitFor { list.adapter.count == 6 }
        assertEquals("#6, 50 left", list.adapter.getItem(0))
        // The server gives half of what is left, rounded up: (50 + 1) / 2 = 25.
        list.performItemClick(null, 0, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == "Got 25" }
        // A refused grab reaches the screen as the server's message.
        list.performItemClick(null, 0, 0)
        waitFor { ShadowToast.getTextOfLatestToast() == "Red packet 6 is already grabbed" }
    }

    @Test
    fun listPresenterDropsCallsInFlightAndReplacesOnRefresh() {
        val pages = ArrayList<Pair<Boolean, Int>>()
        val presenter = HongBaoListPresenter(NetModel(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)), YHandler())
        presenter.attach(object : HongBaoListContact.View {
            override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
                pages.add(Pair(append, hongBaoList!!.size))
            }

            override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {}
            override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {}
        })
        // Each round checks that a second call made while the first is in flight is dropped, then
        // waits for the answer that frees the slot.
        listOf(true, false, true).forEachIndexed { i, refresh ->
            assertEquals(1, presenter.getList(1, refresh))
            assertEquals(0, presenter.getList(1, false))
            waitFor { pages.size == i + 1 }
        }
        // A refresh gives page 1 with 3 packets replacing the rows, the next call gives page 2
        // with 2 appended, and a refresh again gives page 1.
        assertEquals(listOf(Pair(false, 3), Pair(true, 2), Pair(false, 3)), pages)
        presenter.getList(1, true)
        // detach frees the slot of the call still in flight, so a new call is accepted.
        presenter.detach()
        assertEquals(1, presenter.getList(1, true))
    }
}

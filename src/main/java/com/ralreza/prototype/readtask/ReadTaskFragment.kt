/*
 * Lists the reading items and opens the detail screen for one. Items are requested once, when the
 * view is made. Tapping a row, or the second button of the tips dialog, starts ReadDetailActivity
 * with a route whose data is the item's protobuf bytes.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {

    companion object {
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment().apply { arguments = argumentsOf(route) }
    }

    private val presenter: ReadTaskContact.Presenter by lazy {
        ReadTaskPresenter(netModel(), YHandler())
    }

    private var items: List<ReadTaskProto.ReadingItem> = emptyList()

    private lateinit var list: ListView

    override fun getLayoutId(): Int = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.list)!!
        // items is the list the adapter was built from, so a row position indexes the same item.
        list.setOnItemClickListener { _, _, position, _ -> open(items[position]) }
        val tips = view.findViewById<Button>(R.id.button)!!
        tips.setText(R.string.tips)
        tips.setOnClickListener {
            // Only btn2 acts, opening the first item, and it does nothing while no items have
            // loaded.
            ReadTaskTipsDialog.show(fragmentManager) { v -> if (v.id == R.id.btn2) items.firstOrNull()?.let { open(it) } }
        }
        presenter.attach(this)
        presenter.getItems()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // A failed load shows the error and keeps the rows from before.
        if (items == null) return toast(exception?.message)
        this.items = items
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, items.map { it.title })
    }

    /**
     * A fresh route is built here, so this screen's own route is not passed on.
     */
    private fun open(item: ReadTaskProto.ReadingItem) =
        ReadDetailActivity.start(activity, RouteProto.Route.newBuilder().setData(item.toByteString()).build())
}

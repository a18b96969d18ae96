/*
 * Lists the packet groups and leads from a tapped group to its packet list. The presenter is
 * attached when the view is made and detached with it, and each resume asks again for the groups.
 * Answers arrive through onGroupList and onQueryRight; a tapped group is checked first, and only
 * an answer without a grab result opens HongBaoListActivity.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().apply { arguments = argumentsOf(route) }
    }

    private val presenter: HongBaoGroupContact.Presenter by lazy {
        HongBaoGroupPresenter(netModel(), YHandler())
    }

    private var groups: List<HongBaoGroup> = emptyList()

    private lateinit var list: ListView

    override fun getLayoutId(): Int = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared list layout's button has no use on this screen, so it is hidden.
        view.findViewById<View>(R.id.button)!!.visibility = View.GONE
        list = view.findViewById(R.id.list)!!
        // groups is the list the adapter was last built from, so a row's position indexes the same
        // group.
        list.setOnItemClickListener { _, _, position, _ -> presenter.queryRight(groups[position]) }
        presenter.attach(this)
    }

    // Remaining seconds are counted anew whenever the screen comes to the front.
    override fun onResume() {
        super.onResume()
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // A failed load only shows the error; the rows and groups from the last load stay.
        if (groups == null) return toast(exception?.message)
        this.groups = groups
        list.adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1,
                groups.map { getString(R.string.group_item, it.name, it.remainSeconds) })
    }

    /**
     * When the answer carries a grab result, its message is shown and nothing opens; otherwise
     * this screen's own route is passed on with the group.
     */
    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) = when {
        group == null -> toast(exception?.message)
        group.hasGrabResult() -> toast(group.grabResult.msg)
        else -> HongBaoListActivity.start(activity, route, group)
    }
}

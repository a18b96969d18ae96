/*
 * Shows the packets of one group and grabs a tapped one. The group arrives as protobuf bytes in
 * the arguments. Once the view exists, the presenter is attached and page 1 is requested, the more
 * button asks for the next page, and each resume asks for a packet newer than the top row.
 * hongBaos and the adapter are kept in step row for row, so a click position picks the packet
 * shown there.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseFragment
import java.io.Serializable

class HongBaoListFragment : BaseFragment(), HongBaoListContact.View {

    companion object {
        const val ARG_HONGBAO_GROUP = "arg_hongbao_group"

        /**
         * group must be the group's protobuf bytes, because the lazy group property casts the
         * stored value back to ByteArray.
         */
        fun newInstance(route: RouteProto.Route?, group: Serializable?) = HongBaoListFragment().apply {
            arguments = argumentsOf(route).apply { putSerializable(ARG_HONGBAO_GROUP, group) }
        }
    }

    private val presenter: HongBaoListContact.Presenter by lazy {
        HongBaoListPresenter(netModel(), YHandler())
    }

    private val group by lazy {
        // Parsed once, on first use in onViewCreated; a stored value that is not a ByteArray fails
        // the cast.
        HongBaoProto.HongBaoGroup.parseFrom(arguments.getSerializable(ARG_HONGBAO_GROUP) as ByteArray)
    }

    private val hongBaos = ArrayList<HongBaoProto.HongBao>()

    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayoutId(): Int = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1)
        val list = view.findViewById<ListView>(R.id.list)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> presenter.qiang(hongBaos[position].id) }
        val more = view.findViewById<Button>(R.id.button)!!
        more.setText(R.string.more)
        more.setOnClickListener { presenter.getList(group.id, false) }
        presenter.attach(this)
        // refresh true asks for page 1, which replaces whatever rows are shown.
        presenter.getList(group.id, true)
    }

    // Coming back to the front asks for a packet newer than the top one.
    override fun onResume() {
        super.onResume()
        // Until the first page has arrived the list is empty and nothing is asked.
        hongBaos.firstOrNull()?.let { presenter.getLeast(group.id, it.id) }
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        // A first-page answer replaces both the packets and the rows; a later page is appended to
        // both.
        if (!append) {
            hongBaos.clear()
            adapter.clear()
        }
        hongBaos.addAll(hongBaoList)
        hongBaoList.forEach { adapter.add(text(it)) }
    }

    // Having no newer packet is no news, so a failure here shows nothing.
    override fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        hongbao?.let {
            // The newer packet goes to the top of both lists, so positions stay aligned.
            hongBaos.add(0, it)
            adapter.insert(text(it), 0)
        }
    }

    /**
     * The amount fills the got string, so in the tests an amount of 25 shows 'Got 25'.
     */
    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) =
        toast(if (response == null) exception?.message else getString(R.string.got, response.amount))

    /**
     * One row per packet from its id and what is left, e.g. id 5 with 80 left reads '#5, 80 left'
     * in the tests.
     */
    private fun text(hongBao: HongBaoProto.HongBao) = getString(R.string.hong_bao_item, hongBao.id, hongBao.left)
}

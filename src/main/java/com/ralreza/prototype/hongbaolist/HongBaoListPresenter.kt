/*
 * Sends the packet-list, newest-packet and grab requests through NetModel and hands each answer to
 * the view on the main thread. A ParseCallback decodes the reply on the network thread and posts
 * either the result or an exception to the YHandler under its request kind. handleMessage then
 * runs on the main looper, passes the answer to the view and frees that kind's slot. attach must
 * come before answers arrive, since it points the handler at this presenter; detach drops queued
 * answers and cancels open requests.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoList
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoListRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoRequest
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel,
                           private val handler: YHandler) : HongBaoListContact.Presenter {

    companion object {
        private const val GET_LIST_WHAT = 1
        private const val GET_LEAST_WHAT = 2
        private const val QIANG_WHAT = 3
    }

    private var view: HongBaoListContact.View? = null

    // The last page shown; getList without refresh asks for the one after it.
    private var page = 0

    private var getListCancelable: Cancelable? = null
    private var getLeastCancelable: Cancelable? = null
    private var qiangCancelable: Cancelable? = null

    /**
     * A reply counts as a success only with code 1, and a parse error is reported like a network
     * failure, so each answer ends as one message holding either a result or an exception.
     */
    inner class ParseCallback(private val what: Int, private val parse: (ByteArray?) -> Any) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                try {
                    handler.sendMessage(what, parse(data))
                } catch (e: Exception) {
                    onFailure(e)
                }
            } else {
                // Any other code becomes an ApiException with the server's code and message, such
                // as a refused grab.
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(what, e)
        }
    }

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        // Clearing the queue keeps answers already posted from reaching the view; cancel stops
        // answers not yet posted; nulling the slots lets the next call of each kind run at once.
        handler.clear()
        getListCancelable?.cancel()
        getLeastCancelable?.cancel()
        qiangCancelable?.cancel()
        getListCancelable = null
        getLeastCancelable = null
        qiangCancelable = null
    }

    // Each request kind runs one at a time: a call while one is in flight is dropped and returns 0.
    override fun getList(groupId: Int, refresh: Boolean): Int {
        if (getListCancelable != null) return 0
        // page changes only when an answer arrives, e.g. with page 1 shown a non-refresh call asks
        // for page 2.
        val next = if (refresh) 1 else page + 1
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setPage(next).build()
        getListCancelable = netModel.request("hongBao/getList", request.toByteArray(),
                ParseCallback(GET_LIST_WHAT) { Pair(next, HongBaoList.parseFrom(it).hongBaosList) })
        return 1
    }

    override fun getLeast(groupId: Int, leastId: Int): Int {
        if (getLeastCancelable != null) return 0
        val request = HongBaoListRequest.newBuilder().setGroupId(groupId).setLeastId(leastId).build()
        getLeastCancelable = netModel.request("hongBao/getLeast", request.toByteArray(),
                ParseCallback(GET_LEAST_WHAT) { HongBao.parseFrom(it) })
        return 1
    }

    override fun qiang(hongbaoId: Int): Int {
        if (qiangCancelable != null) return 0
        val request = QiangHongBaoRequest.newBuilder().setId(hongbaoId).build()
        qiangCancelable = netModel.request("hongBao/qiang", request.toByteArray(),
                ParseCallback(QIANG_WHAT) { QiangHongBaoResponse.parseFrom(it) })
        return 1
    }

    override fun handleMessage(msg: Message) {
        // Before attach there is no view, and the message is dropped.
        val currentView = view ?: return
        val obj = msg.obj
        when (msg.what) {
            GET_LIST_WHAT -> {
                if (obj is Exception) {
                    currentView.onGetList(false, null, obj)
                } else if (obj is Pair<*, *>) {
                    // The first page replaces the list, a later one is appended to it.
                    page = obj.first as Int
                    currentView.onGetList(page > 1, obj.second as List<HongBao>, null)
                }
                // The slot is freed after success and failure alike.
                getListCancelable = null
            }
            GET_LEAST_WHAT -> {
                // A message holds either the result or an exception, so one cast gives the value
                // and the other gives null.
                currentView.onGetLeastHongBao(obj as? HongBao, obj as? Exception)
                getLeastCancelable = null
            }
            QIANG_WHAT -> {
                currentView.onQiangResult(obj as? QiangHongBaoResponse, obj as? Exception)
                qiangCancelable = null
            }
        }
    }
}

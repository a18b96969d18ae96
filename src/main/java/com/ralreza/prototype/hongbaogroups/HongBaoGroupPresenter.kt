/*
 * Loads HongBao groups and queries the grab right for one group through NetModel. Each network
 * callback posts its result or exception to the YHandler under a what code, and handleMessage
 * forwards it to the attached view, then clears that request's cancelable. attach must run first
 * so the handler calls back into this presenter; detach cancels any open requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGrabRequest
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGrabResponse
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

class HongBaoGroupPresenter(private val netModel: NetModel,
                            private val handler: YHandler) : HongBaoGroupContact.Presenter {

    companion object {
        /**
         * What codes let handleMessage tell the two kinds of posted results apart.
         */
        private const val GET_GROUP_LIST_WHAT = 1
        private const val QUERY_RIGHT_WHAT = 2
    }

    private var view: HongBaoGroupContact.View? = null

    /**
     * Non-null while a request is in flight; it blocks duplicate calls until handleMessage resets
     * it.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // For the group list, code 1 means success; any other code becomes an ApiException.
            if (code == 1) {
                try {
                    val list: MutableList<HongBaoGroup> = ArrayList()
                    val groupList = HongBaoGroup.HongBaoGroupList.parseFrom(data)
                    // Example: expireTime 1000 and now 940 give remainSeconds 60; an already
                    // expired group gets a negative value.
                    val nowSec = (System.currentTimeMillis() / 1000L).toInt()
                    groupList.groupsList.forEach {
                        // time value made relative to now, in seconds
                        val item = it.toBuilder().setRemainSeconds(it.expireTime - nowSec).build()
                        list.add(item)
                    }
                    handler.sendMessage(GET_GROUP_LIST_WHAT, list)
                } catch (e: Exception) {
                    // A parse failure goes through the same failure path, so the view still gets
                    // an exception.
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(GET_GROUP_LIST_WHAT, e)
        }

    }

    inner class QueryRightCallback(private val group: HongBaoGroup): NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Here code 0 carries a grab response merged into the group, while code 1 returns the
            // group unchanged.
            when(code) {
                0 -> {
                    val grabResult = HongBaoGrabResponse.parseFrom(data)
                    handler.sendMessage(QUERY_RIGHT_WHAT, group.toBuilder()
                            .setGrabResult(grabResult)
                            .build())
                }
                1 -> {
                    handler.sendMessage(QUERY_RIGHT_WHAT, group)
                }
                else -> onFailure(ApiException(code, msg))

            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(QUERY_RIGHT_WHAT, e)
        }

    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        // Registers this presenter so messages posted by the callbacks reach handleMessage.
        handler.setCallback(this)
    }

    override fun detach() {
        handler.clear()
        // Cancels open requests and drops the guards so later calls can start fresh.
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
        getGroupCancelable = null
        queryRightCancelable = null
    }

    override fun getGroupList() {
        // A second call while one is pending is ignored, not queued.
        if (getGroupCancelable != null) return
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoGroup) {
        if (queryRightCancelable != null) return
        val request = HongBaoGrabRequest.newBuilder().setGroupId(group.id).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        // Without an attached view the message is dropped.
        val currentView = view ?: return
        when(msg.what) {
            GET_GROUP_LIST_WHAT -> {
                val obj = msg.obj
                if (obj is Exception) {
                    currentView.onGroupList(null, obj)
                }
                else if (obj is List<*>){
                    currentView.onGroupList(obj as List<HongBaoGroup>?, null)
                }
                // The guard is reset here, after delivery, not in the network callback.
                getGroupCancelable = null
            }
            QUERY_RIGHT_WHAT -> {
                val obj = msg.obj
                if (obj is Exception) {
                    currentView.onQueryRight(null, obj)
                }
                else if (obj is HongBaoGroup){
                    currentView.onQueryRight(obj, null)
                }
                queryRightCancelable = null
            }
        }
    }

}

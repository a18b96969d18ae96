/*
 * Loads and submits reading tasks over the network and hands each result to the attached view.
 * Each request sends a serialized protobuf body through netModel. Its callback parses the reply or
 * wraps the failure, then posts it under GetItem or SubmitItem. handleMessage turns that message
 * into a view call with either a result or an exception, the other null.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadDetailPresenter(
    val netModel: NetModel,
    val handler: YHandler
) : ReadDetailContact.Presenter {

    companion object {
        private const val TAG = "ReadDetailPresenter"

        /**
         * Message codes that let handleMessage tell which request a posted result belongs to.
         */
        private const val GetItem = 1
        private const val SubmitItem = 2
    }

    /**
     * Stays null until attach, so results handled before then are dropped by the safe calls.
     */
    var view: ReadDetailContact.View? = null

    override fun attach(view: ReadDetailContact.View) {
        this.view = view
        // Network callbacks post to handler, which runs handleMessage on this presenter.
        handler.setCallback(this)
    }

    override fun detach() {
        handler.clear()
    }

    override fun getTask(id: Int) {
        val request = ReadTaskProto.GetTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/getTask", request.toByteArray(), GetItemCallback())
    }

    override fun submit(id: Int) {
        val request = ReadTaskProto.SubmitTaskRequest.newBuilder().setId(id).build()
        netModel.request("reading/submit", request.toByteArray(), SubmitItemCallback())
    }

    /**
     * A message whose obj is neither an Exception nor the expected proto type produces no view
     * call.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            GetItem -> {
                val obj = msg.obj
                when (obj) {
                    is Exception -> view?.onItem(null, obj)
                    is ReadTaskProto.ReadingTask -> view?.onItem(obj, null)
                }
            }
            SubmitItem -> {
                val obj = msg.obj
                when (obj) {
                    is Exception -> view?.onTaskResponse(null, obj)
                    is ReadTaskProto.SubmitTaskResponse -> view?.onTaskResponse(obj, null)
                }
            }
        }
    }

    inner class GetItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // code 1 means the request succeeded
            if (1 == code) {
                // A parse error here is not caught, so it leaves onSuccess and never becomes a
                // GetItem message.
                val item = ReadTaskProto.ReadingTask.parseFrom(data)
                handler.sendMessage(GetItem, item)
            } else {
                // A non-1 code reuses the failure path, so the view receives onItem(null,
                // ApiException) with the server's code and message.
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetItem, e)
        }
    }

    inner class SubmitItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // code 1 means the request succeeded
            if (1 == code) {
                // As with GetItem, a parse error is not caught and is not posted to the view.
                val response = ReadTaskProto.SubmitTaskResponse.parseFrom(data)
                handler.sendMessage(SubmitItem, response)
            } else {
                // For example, code 0 becomes ApiException(0, msg) and reaches
                // onTaskResponse(null, e).
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(SubmitItem, e)
        }
    }
}

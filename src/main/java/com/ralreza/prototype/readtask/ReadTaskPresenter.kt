/*
 * Fetches reading items over the network and passes them to an attached view. getItems sends a
 * request whose callback posts either the parsed item list or an exception as a GET_ITEMS message
 * through the handler. handleMessage then routes that message to the view. attach has to run
 * before results arrive, since that is where the handler callback is registered.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel, val handler: YHandler) : ReadTaskContact.Presenter {

    companion object {
        private const val GET_ITEMS = 1
    }

    private var view: ReadTaskContact.View? = null


    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        // Registering routes messages sent through handler to handleMessage.
        handler.setCallback(this)
    }

    override fun getItems() {
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // A message that arrives while view is null is dropped.
        view?.also { view ->
            when (msg.what) {
                GET_ITEMS -> {
                    // Dispatches on the payload type; a payload that is neither an Exception nor a
                    // List is ignored.
                    when (msg.obj) {
                        is Exception -> view.onItems(null, msg.obj as Exception)
                        is List<*> -> view.onItems(msg.obj as List<ReadTaskProto.ReadingItem>, null)
                    }
                }
            }
        }
    }

    override fun detach() {
        handler.clear()
    }

    inner class GetItemsCallback : NetCallback {

        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 marks success; any other code, for example 0, becomes an ApiException
            // carrying code and msg and is reported the same way as a network failure.
            if (code == 1) {
                // parseFrom throws InvalidProtocolBufferException if the bytes are not a valid
                // ReadingItemList, which is why the method declares it.
                handler.sendMessage(GET_ITEMS, ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data).itemsList)
            } else onFailure(ApiException(code, msg))
        }

        override fun onFailure(e: Exception) = handler.sendMessage(GET_ITEMS, e)
    }
}

package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

// Delivers messages sent from any thread to its callback on the main looper.
class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {
        fun handleMessage(msg: Message)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    /**
     * A null token removes every pending message and posted runnable, so nothing already queued
     * reaches the callback afterwards.
     */
    fun clear() = removeCallbacksAndMessages(null)

    fun sendMessage(what: Int, obj: Any?) {
        sendMessage(obtainMessage(what, obj))
    }

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }
}

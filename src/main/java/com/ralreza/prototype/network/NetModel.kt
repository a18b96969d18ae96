/*
 * Each request runs on its own new thread with its own cancel flag, and the callback is called on
 * that thread, not on the main looper. The reply body is read as a RouteProto.Response envelope
 * whose code, message and data go to onSuccess; an IOException, which includes a protobuf parse
 * error, goes to onFailure.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.RouteProto
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

// POSTs the request to baseUrl + path on a background thread; after cancel() nothing is delivered.
class NetModel(private val baseUrl: String) {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val canceled = AtomicBoolean()
        Thread {
            val response = try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                connection.doOutput = true
                // A null body is sent as zero bytes.
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                connection.inputStream.use { RouteProto.Response.parseFrom(it) }
            } catch (e: IOException) {
                if (!canceled.get()) callback.onFailure(e)
                return@Thread
            }
            if (!canceled.get()) {
                callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
            }
        }.start()
        return object : Cancelable {
            override fun cancel() = canceled.set(true)
        }
    }
}

package com.ralreza.prototype.network

/**
 * Stops a started request from delivering its answer to the callback.
 */
interface Cancelable {
    fun cancel()
}

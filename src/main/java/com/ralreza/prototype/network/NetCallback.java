/*
 * Receives a request's outcome: reply code, message and data, or an exception.
 */
package com.ralreza.prototype.network;

public interface NetCallback {

    void onSuccess(int code, String msg, byte[] data, String cacheKey);

    void onFailure(Exception e);
}

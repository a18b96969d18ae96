/*
 * Presenter contract binding a view T, also taking YHandler callback messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {

    fun attach(view: T)

    fun detach()

}

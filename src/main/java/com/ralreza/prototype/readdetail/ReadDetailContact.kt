/*
 * Pairs the reading-detail view with its presenter: the view asks to load or submit a task by id,
 * and results come back through the view callbacks.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadDetailContact {

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)

        fun submit(id: Int)
    }

    interface View : BaseView<Presenter> {
        fun onItem(item: ReadTaskProto.ReadingTask?, e: Exception?)

        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, e: Exception?)
    }
}

/*
 * Pairs the reading-item view and presenter that exchange the fetched items.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContact {


    interface View : BaseView<ReadTaskContact.Presenter> {

        /**
         * Receives either the item list or the exception, the other being null.
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<ReadTaskContact.View> {

        fun getItems()

    }
}

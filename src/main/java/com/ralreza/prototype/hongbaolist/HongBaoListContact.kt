/*
 * Sets the contract between the list presenter and its view. Each presenter request returns an
 * Int. The view gets results back through callbacks that carry a nullable result next to a
 * nullable Exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoListContact {
    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLeast(groupId: Int, leastId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }

    interface View : BaseView<Presenter> {
        fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?)
        fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?)
        fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?)
    }
}

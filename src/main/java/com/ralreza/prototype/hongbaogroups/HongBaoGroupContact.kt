/*
 * Pairs the group screen's view and presenter contracts; each view callback gets either a result
 * or an exception, with the other null.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup

interface HongBaoGroupContact {

    interface View : BaseView<Presenter> {

        fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?)

        fun onQueryRight(group: HongBaoGroup?, exception: Exception?)

    }

    interface Presenter : BasePresenter<View> {

        fun getGroupList()

        fun queryRight(group: HongBaoGroup)

    }

}

/*
 * Opens a screen for one hongbao group. start writes the group, and the route when one is given,
 * into the Intent as proto byte arrays. onCreate passes the route and the group bytes on to
 * HongBaoListFragment.newInstance.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the fragment only on first creation keeps a restored fragment from being added a
        // second time after the activity is recreated.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.newInstance(
                    route,
                    intent.getSerializableExtra(HongBaoListFragment.ARG_HONGBAO_GROUP)))
        }
    }

    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent()
            intent.setClass(context, HongBaoListActivity::class.java)
            intent.putExtra(HongBaoListFragment.ARG_HONGBAO_GROUP, group.toByteArray())
            // A null route leaves the extra out altogether.
            if (null != route) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}

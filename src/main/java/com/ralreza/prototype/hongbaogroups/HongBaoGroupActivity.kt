/*
 * Screen hosting HongBaoGroupFragment; start passes an optional route along to the activity as
 * serialized bytes in the intent.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    companion object {

        fun start(context: Context, route: Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            route?.run {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            addFragment(HongBaoGroupFragment.newInstance(route))
        }
    }

}

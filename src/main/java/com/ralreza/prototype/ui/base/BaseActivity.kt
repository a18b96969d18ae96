/*
 * Gives activities the route decoded once from the arg_base_route intent extra, null when that
 * extra is absent, and adds a fragment as the whole content view.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : FragmentActivity() {

    val route: RouteProto.Route? by lazy {
        intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }
    }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}

/*
 * Base for the screens. It inflates the subclass's layout, stores a route in the arguments as
 * protobuf bytes under arg_base_route and reads it back, and gives each screen a new NetModel and
 * a toast helper.
 */
package com.ralreza.prototype.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel

abstract class BaseFragment : Fragment() {

    companion object {
        fun argumentsOf(route: RouteProto.Route?) = Bundle().apply {
            // A null route stores null, which the route getter reads back as null.
            putByteArray("arg_base_route", route?.toByteArray())
        }
    }

    /**
     * Decoded anew on each read; null when there are no arguments or no route bytes.
     */
    val route: RouteProto.Route?
        get() = arguments?.getByteArray("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    // True when the screen took the back press itself.
    open fun onBackPressed(): Boolean = false

    // The app's client of the API server at api_base_url.
    fun netModel() = NetModel(getString(R.string.api_base_url))

    fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
}

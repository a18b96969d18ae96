/*
 * Opens the reading-detail screen from a route whose data bytes hold a serialized reading item.
 * start unpacks the item into intent extras, onCreate passes them to the fragment, and back
 * presses reach that fragment first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            // A null route gives nothing to open, so no activity starts.
            if (route == null) {
                return
            }

            try {
                val readingItem = ReadTaskProto.ReadingItem.parseFrom(route.data)
                val intent = Intent(context, ReadDetailActivity::class.java)
                intent.putExtra("arg_base_route", route.toByteArray())
                intent.putExtra("arg_basic_url", readingItem.url)
                intent.putExtra("arg_reading_item_id", readingItem.id)
                intent.putExtra("arg_reading_title", readingItem.title)
                context?.startActivity(intent)
            } catch (e: Exception) {
                // Any failure, such as route data that does not parse as a reading item, is
                // dropped and no screen opens.
                return
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so a fragment is
        // added only on first creation to avoid a duplicate.
        if (null == savedInstanceState) {
            addFragment(
                ReadDetailFragment.newInstance(
                    route,
                    intent.getStringExtra("arg_basic_url"),
                    intent.getIntExtra("arg_reading_item_id", 0),
                    intent.getStringExtra("arg_reading_title")
                )
            )
        }
    }


    override fun onBackPressed() {
        val fragment =
            supportFragmentManager?.findFragmentById(android.R.id.content) as? BaseFragment
        var result = false
        if (null != fragment) {
            result = fragment.onBackPressed()
        }
        // The default back handling runs only when no fragment is found or the fragment reports it
        // did not consume the press.
        if (!result) {
            super.onBackPressed()
        }
    }
}

/*
 * Shows a reading item's web page with its task text and submits the task. The url, item id and
 * title come from the arguments. When the view is made, the title is set on the activity, the page
 * is loaded, the presenter is attached and the task is requested; the submit button sends the same
 * id. A back press first goes back in the web history.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {

    companion object {
        fun newInstance(route: RouteProto.Route?, url: String?, id: Int, title: String?) = ReadDetailFragment().apply {
            arguments = argumentsOf(route).apply {
                putString("arg_basic_url", url)
                putInt("arg_reading_item_id", id)
                putString("arg_reading_title", title)
            }
        }
    }

    private val presenter: ReadDetailContact.Presenter by lazy {
        ReadDetailPresenter(netModel(), YHandler())
    }

    private lateinit var web: WebView

    private lateinit var task: TextView

    override fun getLayoutId(): Int = R.layout.fragment_read_detail

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id reads as 0, the Bundle default.
        val id = arguments.getInt("arg_reading_item_id")
        activity.title = arguments.getString("arg_reading_title")
        task = view.findViewById(R.id.task)!!
        web = view.findViewById(R.id.web)!!
        web.loadUrl(arguments.getString("arg_basic_url").orEmpty())
        view.findViewById<View>(R.id.submit)!!.setOnClickListener { presenter.submit(id) }
        presenter.attach(this)
        // Asked after attach, so the answer has a view to reach.
        presenter.getTask(id)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onItem(item: ReadTaskProto.ReadingTask?, e: Exception?) {
        // On failure the error is shown and the task text stays as it was.
        if (item == null) return toast(e?.message)
        task.text = item.desc
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, e: Exception?) =
        toast(if (response == null) e?.message else getString(R.string.reward, response.reward))

    override fun onBackPressed(): Boolean {
        // With no page to go back to, false hands the press back to the caller.
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }
}

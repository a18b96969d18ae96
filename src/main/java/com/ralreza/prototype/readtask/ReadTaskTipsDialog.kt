/*
 * Shows a tips dialog with two buttons. show puts the caller's click listener on a fresh instance
 * and then displays it under a fixed tag. Either button passes the clicked view to the listener
 * and then closes the dialog.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.dazhaxiekx.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: ((View) -> Unit)) {
            val dialog = ReadTaskTipsDialog()
            dialog.listener = listener
            dialog.show(fragmentManager, "ReadTaskTipsDialog")
        }
    }

    /**
     * Kept only in memory, so if the system recreates the dialog the listener is null and a button
     * click only dismisses it.
     */
    private var listener: ((View) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_read_task_tips

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout that lacks btn1 or btn2 fail here with a NullPointerException.
        view.findViewById<View>(R.id.btn1)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btn2)!!.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // The listener runs before dismiss.
        listener?.invoke(v)
        dismiss()
    }
}

/*
 * Shows an invite code over an image and hands a bitmap snapshot of the content area to a
 * ShareListener to save or share. The public constructor stores the code and picks the dialog
 * theme. onCreate inflates the layout and then wires the buttons. The code label is placed only
 * after the image has been laid out, because its offset depends on the image's measured width.
 * Save and share capture the same view and call the listener only when a bitmap comes back.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail

class InviteShareDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    private var inviteCode: String?=null

    private var listener: ShareListener? = null

    private fun setupListeners() {
        // Posting defers the placement until after the layout pass, so the image width is known;
        // read any earlier, the width would be 0 and the top margin 0.
        this@InviteShareDialog.findViewById<ImageView>(R.id.img).post(Runnable {
            //图片加载完后再执行
            //获取图片加载完后的宽度
            showInviteCode()
        })
        findViewById<LinearLayout>(R.id.save).setOnThrottledClickListener {
            val content = findViewById<RelativeLayout>(R.id.content)
            val capture = AppUtil.captureView(content)
            // A null capture or an unset listener makes the tap do nothing.
            capture?.let {
                listener?.onSave(capture)
            }
        }
        findViewById<LinearLayout>(R.id.share).setOnThrottledClickListener {
            val content = findViewById<RelativeLayout>(R.id.content)
            val capture = AppUtil.captureView(content)
            capture?.let {
                listener?.onShare(capture)
            }
        }
        this@InviteShareDialog.findViewById<ImageView>(R.id.close).setOnThrottledClickListener {
            trackEventWithDetail("邀请分享弹窗", "关闭")
            dismiss()
        }

    }
    // Places the invite code text below the image, at 230/336 of the image width
    private fun showInviteCode() {

        val imgWidth:Int=  findViewById<ImageView>(R.id.img).width
        // These new params replace the ones inflated from XML, so only the width, height and top
        // margin given here apply to the code label.
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        val top:Int=this@InviteShareDialog.findViewById<ImageView>(R.id.img).top
        val left:Int=this@InviteShareDialog.findViewById<ImageView>(R.id.img).left
        LogUtil.d(top.toString()+":"+left.toString())
        // Example: a 672 px wide image gives 672*230/336.0 = 460.0, so the top margin is 460;
        // dividing by a Double keeps the fraction until toInt truncates it.
        val top1=imgWidth*230/336.0
        LogUtil.d(""+top1)
        layoutParams.topMargin = top1.toInt()
        this@InviteShareDialog.findViewById<TextView>(R.id.code).layoutParams = layoutParams
        this@InviteShareDialog.findViewById<TextView>(R.id.code).text = inviteCode
    }

    fun setShareListener(listener: ShareListener?) {
        this.listener = listener
    }

    interface ShareListener {
        fun onShare(bitmap: Bitmap)
        fun onSave(bitmap: Bitmap)
    }

    /**
     * This is the only public constructor, so the invite code is set before onCreate runs.
     */
    constructor(context: Context, inviteCode: String) : this(context, R.style.trans_dialog) {
        this.inviteCode=inviteCode
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_share_invite)
        setupListeners()
    }
}

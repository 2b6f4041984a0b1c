/*
 * Collects feedback text, a contact string, an optional category and attached images, and hands
 * them to FeedbackPresenter for submission. onCreate creates and attaches the presenter, wires the
 * image strip, text watcher and buttons, and finally asks the presenter for categories, which come
 * back through onCategoriesLoaded. A picked image returns through onActivityResult as a path, goes
 * to the presenter, and comes back as a bitmap through addImage into the bitmaps list the adapter
 * displays. Submit results arrive through onSubmitSuccess or onSubmitFailed.
 */
package com.cymezo.idpicture.ui.activity.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Category
import com.cymezo.idpicture.bean.Feedback
import com.cymezo.idpicture.bean.FeedbackCategories
import com.cymezo.idpicture.global.GlobalConfig
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.services.CategoryAdapter
import com.cymezo.idpicture.ui.dialog.ImageTextDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : ActionBarActivity(), FeedbackView {

    // Created in onCreate; every call goes through ?. so nothing runs while it is null.
    private var presenter: FeedbackPresenter? = null


    // The same list instance is shown by the adapter and sent with the feedback, so each add or
    // remove must be followed by notifyDataSetChanged, as addImage and onDelete do.
    private val bitmaps = ArrayList<Bitmap>()
    // Set only by the text watcher; the submit click checks it again, not just the button's
    // enabled state.
    private var isContentLengthOk =false

    private val adapter = FeedbackAdapter(this, bitmaps)
    // -1 means no category was chosen; it is turned into null when the Feedback is built.
    private var category_id: Int? = -1

    // The local adapter shadows the image adapter field. Each click overwrites category_id, so
    // only the last chosen category is sent; the position indexes the same list the adapter was
    // given.
    private fun setupCategories(list: List<Category>) {
        feedbackstyle.layoutManager = GridLayoutManager(this, 4)
        val adapter = CategoryAdapter(this, list)
        feedbackstyle.adapter = adapter
        adapter.onItemClick = { position ->
            trackEventWithDetail("意见反馈页", list[position].name)
            category_id = list[position].id
        }
    }

    // onBackPressed finishes the screen and also hides the keyboard.
    override fun onSubmitSuccess() {
        Toasts.showShort("反馈成功")
        onBackPressed()
    }


    override fun addImage(image: Bitmap) {
        bitmaps.add(image)
        adapter.notifyDataSetChanged()
    }

    override fun onNoData() {

    }

    override fun onCategoriesLoaded(feedbackCategories: FeedbackCategories) {
        setupCategories(feedbackCategories.categories)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 26: request code of the image picker
        if (requestCode == 26 && resultCode == Activity.RESULT_OK && data != null) {
            // The !! throws if the result carries no URI.
            val imagePath = ImageLoader.getPathFromUri(this, data.data!!)
            presenter?.loadImage(imagePath)
        }
    }

    // The decor view can be null before the window is set up, hence the check before using its
    // token.
    override fun onBackPressed() {
        super.onBackPressed()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = window.peekDecorView()
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.feedback_title))

        recordClick("002")

        presenter = FeedbackPresenter()

        presenter?.attachView(this@FeedbackActivity)
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        images.layoutManager = linearLayoutManager
        images.adapter = adapter

        // The footer is the trailing tile of the image strip, used to start adding an image.
        adapter.footerClicked = { requestReadStoragePermission() }

        // Stays disabled until the watcher sees a valid length.
        submit.isEnabled = false

        adapter.onDelete = { position ->
            bitmaps.removeAt(position)
            adapter.notifyDataSetChanged()
        }


        content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null){
                    // Length is counted after trimming. Example: "  hello world  " gives 11,
                    // counter in normal color and submit enabled; 9 or 301 turns it red and
                    // disables submit.
                    val length = s.trim().length
                    contentCounter.text = length.toString()
                    isContentLengthOk = length in 10..300
                    contentCounter.setTextColor(if(isContentLengthOk) getColorCompat(this@FeedbackActivity, R.color.Text_3) else getColorCompat(this@FeedbackActivity, R.color.red))

                    if (isContentLengthOk) {
                        submit.setBackgroundResource(R.drawable.corner_blue)
                        submit.setTextColor(Color.parseColor("#ffffff"))
                        submit.isEnabled = true
                    } else {
                        submit.setBackgroundResource(R.drawable.corner_f2f2f2)
                        submit.setTextColor(Color.parseColor("#d6d6d7"))
                        submit.isEnabled = false
                    }
                }
            }

        })



        // The span offsets below are fixed character indices into this built string, so any change
        // to the text must move them too.
        val spannableString = SpannableStringBuilder("欢迎加入我们的QQ产品反馈群，与我们沟通您的期望和问题，QQ搜索群号：" + "123456789" + " 点击复制")
        spannableString.setSpan(CopyQqSpan(), 45, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would not receive clicks.
        lighttxt.movementMethod = LinkMovementMethod.getInstance()

        lighttxt.text = spannableString

        submit.setOnThrottledClickListener {
            if (!isContentLengthOk) {
                Toasts.showShort("反馈内容长度不符合要求")
                return@setOnThrottledClickListener
            }

            if (contact.text.isNullOrEmpty()) {
                Toasts.showShort("联系方式不能为空")
                return@setOnThrottledClickListener
            }

            // Empty input was rejected above, so in practice this accepts 1 to 30 characters.
            if (contact.text.length in 0..30) {
                val feedback = Feedback(
                        content.text.trim().toString(),
                        contact.text.toString(),
                        category_id = if (category_id != null && category_id == -1) null else category_id
                )
                presenter?.submit(feedback, bitmaps)

                recordClick("003")
            } else {
                Toasts.showShort("联系方式过长")
                return@setOnThrottledClickListener
            }
        }

        txthint.setOnThrottledClickListener {

            recordClick("036")

            showUrl(GlobalConfig.getWebUrl())

        }

        // The dialog is shown first and then given its image, button text and colors.
        addWechat.setOnThrottledClickListener {
            val dialog = ImageTextDialog(this)
            dialog.show()
            dialog.setImageResId(R.drawable.icon_bg_addwechat)
            dialog.setTextRegion("复制并打开微信", getColorCompat(this, R.color.white), getDrawableCompat(this, R.drawable.corner_blue))
            dialog.onButton = {
                try {
                    IntentUtil.copy(this, "copywechat", "example_wechat")
                    Toasts.showLong("复制成功")
                    val intent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
                    startActivity(intent)
                } catch (e: Exception) {
                    Toasts.showLong("尚未安装微信")
                }
                dialog.dismiss()
            }
            dialog.setOnDismissListener {
            }
        }
        presenter?.loadCategories()
    }


    // Copies a fixed group number to the clipboard when its text is tapped; updateDrawState colors
    // it with the primary color and drops the link underline.
    private inner class CopyQqSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            IntentUtil.copy(this@FeedbackActivity, "copyqq", "123456789")
            Toasts.showShort("已复制到剪贴板")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@FeedbackActivity, R.color.Primary)
            ds.isUnderlineText = false
        }
    }


    // The retry button hands the same failed Feedback back to the presenter.
    override fun onSubmitFailed(feedback: Feedback, e: Throwable) {
        TwoButtonAlertDialog.Builder(this)
                .setTitle("反馈信息发送失败")
                .setMessage(HttpErrorHandler.getDisplayMessage(e))
                .setPositiveButton("重试") {
                    presenter?.submit(feedback)
                }
                .create()
                .show()
    }

    // Detaching lets the presenter drop its reference to this finished activity.
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onPause() {
        super.onPause()
    }
}

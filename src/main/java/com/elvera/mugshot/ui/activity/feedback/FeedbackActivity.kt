/*
 * Feedback screen where the user writes text, adds an optional contact and attaches images, then
 * submits through FeedbackPresenter. Picked images return through onActivityResult to the
 * presenter, which sends bitmaps back through onLoadImage into the list shown by the grid adapter.
 * A text watcher keeps isContentLengthOk current, and the submit button checks it before it builds
 * a Feedback. The presenter is attached in onCreate and detached in onDestroy. Success closes the
 * screen, and failure shows a dialog that submits again.
 */
package com.elvera.mugshot.ui.activity.feedback

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.mugshot.R
import com.elvera.mugshot.base.ActionBarActivity
import com.elvera.mugshot.base.openUrl
import com.elvera.mugshot.bean.Feedback
import com.elvera.mugshot.config.UrlConfig
import com.elvera.mugshot.common.Analytics
import com.elvera.mugshot.common.ColorUtils
import com.elvera.mugshot.common.ImageDownloader
import com.elvera.mugshot.common.ToastUtils
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.dialog.MessageDialog

class FeedbackActivity : ActionBarActivity(), FeedbackView {
    private val adapter: FeedbackImageAdapter
    /**
     * Passed to the adapter in init; every add or remove here is followed by
     * adapter.notifyDataChanged.
     */
    private val bitmaps: MutableList<Bitmap>
    /**
     * Written only by the content text watcher; starts false, so submit is refused until valid
     * content is typed.
     */
    private var isContentLengthOk: Boolean = false
    private var presenter: FeedbackPresenter? = null
    override val contentViewId: Int
        get() = R.layout.activity_feedback

    init {
        this.bitmaps = ArrayList()
        this.adapter = FeedbackImageAdapter(this, this.bitmaps)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 选择图片返回
        if (requestCode == 26 && resultCode == RESULT_OK) {
            if (null != data) {
                // data.data!! throws if the result has no URI; a null path is still handed to the
                // presenter.
                val path: String? = ImageDownloader.getPathFromUri(this, data.data!!)
                presenter?.onImagePicked(path)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("问题反馈")
        Analytics.logEvent("002")
        val presenter = FeedbackPresenter()
        presenter.attachView(this)
        this.presenter = presenter
        // Four images per row in the attachment grid.
        val layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.images).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.images).adapter = adapter
        this.adapter.setOnAddClick { this.pickImage() }
        // i is the bitmaps position the adapter reports; removing and then notifying keeps the
        // grid matched to the list.
        this.adapter.setOnRemoveClick { i ->
            this@FeedbackActivity.bitmaps.removeAt(i)
            this@FeedbackActivity.adapter.notifyDataChanged()
        }
        findViewById<EditText>(R.id.content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (null != editable) {
                    // Trimmed length counts, and 10 to 300 inclusive is accepted, e.g. 9
                    // characters turn the counter red and block submit, while 10 pass.
                    val num = editable.trim().length
                    findViewById<TextView>(R.id.contentCounter).text = num.toString()
                    this@FeedbackActivity.isContentLengthOk = 10 <= num && 300 >= num
                    findViewById<TextView>(R.id.contentCounter).setTextColor(if (this@FeedbackActivity.isContentLengthOk) ColorUtils.getColor(this@FeedbackActivity, R.color.Text_3) else ColorUtils.getColor(this@FeedbackActivity, R.color.red))
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        findViewById<TextView>(R.id.submit).setOnClickListener {
            if (!this@FeedbackActivity.isContentLengthOk)
                ToastUtils.showToast("反馈内容长度不符合要求")
            else {
                val contactLen = findViewById<EditText>(R.id.contact).text.length
                // Contact is untrimmed and may be empty; a 31-character contact shows the too-long
                // toast instead of submitting.
                if (0 <= contactLen && 30 >= contactLen) {
                    val content = findViewById<EditText>(R.id.content).text.trim().toString()
                    val contact = findViewById<EditText>(R.id.contact).text.toString()
                    val feedback = Feedback(content, contact)
                    // Skipped when the presenter is null, but the analytics event below is still
                    // logged.
                    this@FeedbackActivity.presenter?.apply {
                        this.submit(feedback, bitmaps)
                    }
                    Analytics.logEvent("003")
                } else ToastUtils.showToast("联系方式过长")
            }
        }
        findViewById<TextView>(R.id.txthint).setOnClickListener {
            Analytics.logEvent("036")
            openUrl(UrlConfig.helpUrl())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        this.presenter?.detach()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onFeedbackSucceed() {
        ToastUtils.showToast("反馈成功")
        // Leaves the screen once the presenter reports success.
        onBackPressed()
    }

    override fun onLoadImage(image: Bitmap) {
        this.bitmaps.add(image)
        this.adapter.notifyDataChanged()
    }

    /**
     * The retry button calls submit with only the feedback, while the submit button also passes
     * bitmaps.
     */
    override fun onFeedbackFailed(feedback: Feedback, e: Throwable) {
        MessageDialog.Builder(this)
                .setTitle("反馈信息发送失败")
                .setMessage(RxSchedulers.errorMessage(e))
                .setNegativeButton("重试") { presenter?.submit(feedback) }
                .build()
                .show()
    }
}

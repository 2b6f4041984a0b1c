/*
 * Shows an ID-photo preview and hands the user's choices on to SavePhotoActivity. onCreate reads
 * intent extras into fields. loadPreview then either shows the bitmap NewImages already holds or
 * renders one from the spec's backdrop list, and PreviewErrorConsumer drops any rendering error.
 * Saving forwards the same extras and closes this screen, payOrder reuses that click, and printing
 * only shows PrintUnsupportedListener's toast.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_preview.*
import java.util.HashMap

class NewPreviewActivity : BasePreviewActivity() {
	override fun getLayoutId() = R.layout.activity_preview
	lateinit var spec: PhotoSpec
	private var clothKey: String? = null
	private var custom: Int = 0
	private var backdropId: Int = 0
	private var baseColor = 0
	private var optionalInfos: optional_infos? = null
	/**
	 * Read once when the activity is constructed; the render callable writes it back to NewImages
	 * before drawing, so the preview uses the setting in force at that point.
	 */
	private val suitedInEdit = NewImages.isSuited()
	private var teamId: Int? = 0

	private fun readExtras() {
		spec = currentSpec
		if (!spec.hasPrinter) {
			linPrinter.visibility = View.GONE
		}
		custom = intent.getIntExtra("custom", 0)
		backdropId = intent.getIntExtra("backdrop id", 0)
		// A missing basecolor extra yields -1, which loadPreview takes as the signal to show
		// NewImages.currentBitmap instead of rendering.
		baseColor = intent.getIntExtra("basecolor", -1)
	}

	private fun loadPreview() {
		if (baseColor == -1) {
			val photoBitmap = NewImages.currentBitmap!!
			singlePreview.setImageBitmap(photoBitmap)
		} else {
			disposable.add(Observable.fromCallable {
				NewImages.setSuited(suitedInEdit)
				// basecolor 0 picks spec.backdrops and any other value except -1 picks
				// paperBackdrops, so backdropId must index that list; for example, basecolor 2
				// with backdrop id 1 renders paperBackdrops[1].
				val list =
					if (baseColor == 0) spec.backdrops
				    else spec.paperBackdrops!!
				NewImages.renderFigurePreview(list[backdropId], spec, clothKey)
			}.compose(HttpErrorHandler.createErrorMapper<Bitmap>()).subscribe(Consumer<Bitmap> {
				this@NewPreviewActivity.singlePreview.setImageBitmap(it)
			}, PreviewErrorConsumer))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		setSecureWindow()
		super.onCreate(savedInstanceState)
		recordClick("066")
		optionalInfos = intent.getParcelableExtra("create_group")
		teamId = intent.getIntExtra("teamid", 0)
		// Must precede loadPreview, which reads spec, baseColor and backdropId set here.
		readExtras()
		loadPreview()
		// Read here only so the save click can forward it unchanged.
		val beautyMap = intent.getSerializableExtra("beauty map") as HashMap<*, *>?
		txt_cancel.setOnClickListener {
			// 系统预览取消按钮
			recordClick("067")
			finish()
			overridePendingTransition(R.anim.anim_enter_fade_out,
					R.anim.anim_enter_bottom_out)
		}
		linPrinter.setOnClickListener(PrintUnsupportedListener)
		linSave.setOnClickListener {
			// 系统预览保存按钮
			recordClick("068")
			// 保存照片
			recordClick("069")
			startIntent(
					Intent(this@NewPreviewActivity, SavePhotoActivity::class.java)
					.putExtra("backdrop id", backdropId)
					.putExtra("cloth key", intent.getStringExtra("cloth key"))
					.putExtra("beauty map", beautyMap)
					.putExtra("type", 1)
					.putExtra("basecolor", baseColor)
					.putExtra("custom", custom)
					.putExtra("create_group", optionalInfos)
					.putExtra("teamid", teamId!!)
			)
			// The preview closes once SavePhotoActivity starts, so going back from the save screen
			// skips it.
			finish()
		}
	}

	/** After the terms are agreed: the save screen creates the order for the electronic photo and pays it. */
	override fun payOrder() = linSave.performClick().let { }

	/** After the terms are agreed: printing is not offered from this preview. */
	override fun submitCertificate() = PrintUnsupportedListener.onClick(linPrinter)
}

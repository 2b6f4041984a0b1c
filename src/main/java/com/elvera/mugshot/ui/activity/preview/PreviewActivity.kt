package com.elvera.mugshot.ui.activity.preview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.elvera.mugshot.R
import com.elvera.mugshot.bean.optional_infos
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.base.BaseActivity
import com.elvera.mugshot.utils.AppSettings
import com.elvera.mugshot.utils.Analytics
import com.elvera.mugshot.http.RxSchedulers
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_preview.*
import java.util.HashMap

class PreviewActivity : BaseActivity() {
	override fun getContentViewId() = R.layout.activity_preview
	private lateinit var photoSpec: PhotoSpec
	private var clothKey: String? = null
	private var custom: Int = 0
	private var backdropId: Int = 0
	private var baseColor = 0
	private var presenter: PreviewPresenter? = null
	private var optionalInfos: optional_infos? = null
	private val suitedInEdit = AppSettings.photoSettings.isSuitedInEdit
	private var teamId: Int? = 0

	private fun readExtras() {
		photoSpec = currentPhotoSpec()
		if (!photoSpec.hasPrinter) {
			linPrinter.visibility = View.GONE
		}
		custom = intent.getIntExtra("custom", 0)
		backdropId = intent.getIntExtra("backdrop id", 0)
		// Default -1 means no extra was passed, and the stored default bitmap is shown instead of
		// a render.
		baseColor = intent.getIntExtra("basecolor", -1)
	}

	private fun loadPreview() {
		if (baseColor == -1) {
			val photoBitmap = AppSettings.photoSettings.defaultBitmap()!!
			singlePreview.setImageBitmap(photoBitmap)
		} else {
			// Errors go to PreviewErrorConsumer, so a failed render leaves the preview image
			// unchanged.
			disposables().add(b0.fromCallable {
				AppSettings.photoSettings.setEditMode(suitedInEdit)
				// A baseColor of 0 selects the standard backdrops and any other value the custom
				// list; backdropId must be a valid index into it.
				val list =
					if (baseColor == 0) photoSpec.backdrops
				    else photoSpec.customBackdrops!!
				AppSettings.photoSettings.render(list[backdropId], photoSpec, clothKey)
			}.compose(RxSchedulers.applyIo<Bitmap>()).subscribe(Consumer<Bitmap> {
				this@PreviewActivity.singlePreview.setImageBitmap(it)
			}, PreviewErrorConsumer))
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		beforeCreate()
		super.onCreate(savedInstanceState)
		Analytics.track("066")
		// When canProceed is false, setup stops here and no click listeners are attached.
		if (!canProceed()) return
		optionalInfos = intent.getParcelableExtra("create_group")
		teamId = intent.getIntExtra("teamid", 0)
		// Must precede loadPreview, which reads photoSpec, baseColor and backdropId set here.
		readExtras()
		loadPreview()
		val beautyMap = intent.getSerializableExtra("beauty map") as HashMap<*, *>?
		if (AppSettings.photoSettings.isBeautyEnabled) {
			AppSettings.photoSettings.applyBeauty()
		}
		txt_cancel.setOnClickListener {
			// 系统预览取消按钮
			Analytics.track("067")
			finish()
			// Called right after finish so this exit animation replaces the default one.
			overridePendingTransition(R.anim.anim_enter_fade_out,
					R.anim.anim_enter_bottom_out)
		}
		linPrinter.setOnClickListener(PrintUnsupportedListener)
		linSave.setOnClickListener {
			// 系统预览保存按钮
			Analytics.track("068")
			// 保存照片
			Analytics.track("069")
			// Forwards this screen's extras; cloth key is re-read from the intent, not the
			// clothKey field.
			openActivity(
					Intent(this@PreviewActivity, SavePhotoActivity::class.java)
					.putExtra("backdrop id", backdropId)
					.putExtra("cloth key", intent.getStringExtra("cloth key"))
					.putExtra("beauty map", beautyMap)
					.putExtra("type", 1)
					.putExtra("basecolor", baseColor)
					.putExtra("custom", custom)
					.putExtra("create_group", optionalInfos)
					.putExtra("teamid", teamId!!)
			)
			// The preview closes once the save screen opens, so back skips it.
			finish()
		}
	}}

/*
 * Describes one photo spec through many optional or defaulted fields. It is Parcelable by way of
 * JSON: writeToParcel stores the whole object as one Gson string, and the CREATOR companion parses
 * that string back. The same companion also builds a fallback one-inch spec; BatchUploadAdapter
 * uses it when no current spec is set. iconResId turns the file name at the end of imageUrl into a
 * bundled drawable id.
 */
package com.cymezo.idpicture.bean.photo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

/**
 * An ID-photo spec as the server sends it. Parcelable so it can travel in an Intent ("SPEC").
 */
data class PhotoSpec(
    val id: Int = 0,
    val specId: Int? = null,
    val name: String = "",
    var specName: String? = null,
    val avatarId: Int? = null,
    val categoryId: Int? = null,
    val type: Int = 0,
    val specType: Int = 0,
    val kind: Int? = null,
    val colorType: Int? = null,
    val photoType: Int = 0,
    val processType: Int = 0,
    val layoutType: Int? = null,
    val cutId: Int? = null,
    val cutOptions: List<String> = emptyList(),
    val beautifyType: String? = null,
    val skipBeauty: Boolean? = null,
    val useQqCamera: Boolean? = null,
    val backdrops: List<Backdrop> = emptyList(),
    val paperBackdrops: List<Backdrop>? = null,
    val suitedBackdrops: List<Backdrop>? = null,
    val hasSuitedBackdrops: Boolean? = null,
    val widthPx: Int = 0,
    val heightPx: Int = 0,
    val pxWidth: Int = 0,
    val pxHeight: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val heightMm: Int? = null,
    val sizeW: Int? = null,
    val sizeH: Int? = null,
    val dpi: Int? = null,
    val border: Int? = null,
    val bgColor: String? = null,
    val alpha: Int? = null,
    val peopleCount: Int? = null,
    val captionHeight: Int = 0,
    val captionSize: Int = 0,
    val fontSize: Int = 0,
    val imageUrl: String? = null,
    val paper: PhotoPaper = PhotoPaper(),
    val hasPrinter: Boolean = false,
    val printCount: Int? = null,
    val printText: String = "",
    val printSizes: List<String>? = null,
    val printLayoutMode: Int? = null,
    val printLayoutPath: String? = null,
    val copies1: Int? = null,
    val copies2: Int? = null,
    val sizeText: String = "",
    val sizeInfo: String = "",
    val sizeDescription: String = "",
    val printSizeText: String? = null,
    val fileSizeText: String? = null,
    val dpiText: String? = null,
    val fileKbMin: Int? = null,
    val fileKbMax: Int? = null,
    val titleColor: String? = null,
    val titleName: String? = null,
    val isNewName: Boolean? = null,
    val isNeedUpload: Boolean? = null,
    val isNewNeedUpload: Boolean? = null,
    val orderIndex: Int? = null,
    val suppliers: List<String>? = null,
    val bgsj: String? = null,
    val otherRequirement: String? = null,
    val brushable_就用它编辑吧: Boolean? = null,
    val 高空可拍_就用它拍: Int? = null
) : Parcelable {

    /**
     * A drawable bundled under the image file's name (without extension), or 0 when there is none.
     */
    fun iconResId(context: Context): Int {
        val fileName = imageUrl?.substringAfterLast('/')?.substringBefore('.') ?: return 0
        // An empty name returns 0 without a lookup. This happens, for example, with a URL ending
        // in '/' or a file name starting with a dot.
        if (fileName.isEmpty()) return 0
        // getIdentifier returns 0 when no drawable of that name exists in this package, so a
        // caller sees 0 for every missing case.
        return context.resources.getIdentifier(fileName, "drawable", context.packageName)
    }

    // No file descriptors go into the parcel, so no content flags are reported.
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The whole object goes into the Parcel as one JSON string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // flags are ignored. createFromParcel must read back exactly this one string. Nested
        // Backdrop and PhotoPaper values travel inside the JSON, so they need no Parcelable code
        // of their own.
        parcel.writeString(Gson().toJson(this))
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android's
    // Parcelable machinery looks up.
    companion object CREATOR : Parcelable.Creator<PhotoSpec> {
        /**
         * The one-inch spec (295 x 413 px, 25 x 35 mm) on white, blue and red.
         */
        @JvmStatic
        fun defaultSpec(): PhotoSpec {
            // Only id, name, pixel size, millimetre size and backdrops are set; every other field
            // keeps its constructor default, such as an empty PhotoPaper. 295 px over 25 mm is
            // 11.8 px per mm, about 300 dpi. 0xFFFFFFFF is a Long literal, and toInt() keeps its
            // low 32 bits, giving the ARGB int -1. Each backdrop has equal color, startColor and
            // endColor.
            return PhotoSpec(
                id = 1,
                name = "一寸",
                widthPx = 295,
                heightPx = 413,
                width = 25,
                height = 35,
                backdrops = listOf(
                    Backdrop(name = "白色", color = 0xFFFFFFFF.toInt(), startColor = 0xFFFFFFFF.toInt(), endColor = 0xFFFFFFFF.toInt()),
                    Backdrop(name = "蓝色", color = 0xFF438EDB.toInt(), startColor = 0xFF438EDB.toInt(), endColor = 0xFF438EDB.toInt()),
                    Backdrop(name = "红色", color = 0xFFFF0000.toInt(), startColor = 0xFFFF0000.toInt(), endColor = 0xFFFF0000.toInt())
                )
            )
        }

        override fun createFromParcel(parcel: Parcel): PhotoSpec {
            // Every constructor parameter has a default, so Kotlin emits a no-argument constructor
            // that Gson can use. Fields left out of the JSON (Gson skips nulls when writing)
            // therefore come back as their declared defaults.
            return Gson().fromJson(parcel.readString(), PhotoSpec::class.java)
        }

        override fun newArray(size: Int): Array<PhotoSpec?> {
            // The array starts with all slots null, for the reader to fill.
            return arrayOfNulls(size)
        }
    }
}

package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Article(
    val id: Int? = null,
    val title: String = "",
    val content: String? = null,
    val imageUrl: String? = null
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The whole object goes into the Parcel as one Serializable, so every field type must be
     * Serializable too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(this)
    }

    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(parcel: Parcel): Article {
            return parcel.readSerializable() as Article
        }

        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }
}

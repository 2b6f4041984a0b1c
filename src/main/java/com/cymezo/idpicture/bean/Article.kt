/*
 * An article with an id, a title, optional content and an optional image URL. It is Parcelable
 * because writeToParcel stores it as a single Gson JSON string and CREATOR reads that string back.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

data class Article(
    val id: Int? = null,
    val title: String = "",
    val content: String? = null,
    val imageUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The whole object goes into the Parcel as one JSON string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<Article> {
        override fun createFromParcel(parcel: Parcel): Article {
            // Parses the one string writeToParcel wrote, so the two must stay in step.
            return Gson().fromJson(parcel.readString(), Article::class.java)
        }

        /**
         * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }
}

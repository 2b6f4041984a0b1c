/*
 * Holds one nullable key. It is Parcelable because writeToParcel stores it as one Gson JSON
 * string.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

data class Optional(
    val key: String? = null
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

    companion object CREATOR : Parcelable.Creator<Optional> {
        override fun createFromParcel(parcel: Parcel): Optional {
            // Rebuilds the object from that one string, so reading and writing must stay in step.
            return Gson().fromJson(parcel.readString(), Optional::class.java)
        }

        override fun newArray(size: Int): Array<Optional?> {
            return arrayOfNulls(size)
        }
    }
}

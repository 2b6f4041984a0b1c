/*
 * An id and name pair that parcels itself as a single Gson JSON string.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

data class hotSpec(
    val id: Int? = null,
    val name: String? = null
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

    companion object CREATOR : Parcelable.Creator<hotSpec> {
        override fun createFromParcel(parcel: Parcel): hotSpec {
            // Parses the string writeToParcel wrote, so any change to the fields applies to both
            // sides.
            return Gson().fromJson(parcel.readString(), hotSpec::class.java)
        }

        override fun newArray(size: Int): Array<hotSpec?> {
            return arrayOfNulls(size)
        }
    }
}

package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class hotSpec(
    val id: Int? = null,
    val name: String? = null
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

    companion object CREATOR : Parcelable.Creator<hotSpec> {
        override fun createFromParcel(parcel: Parcel): hotSpec {
            return parcel.readSerializable() as hotSpec
        }

        override fun newArray(size: Int): Array<hotSpec?> {
            return arrayOfNulls(size)
        }
    }
}

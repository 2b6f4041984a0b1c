package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Optional(
    val key: String? = null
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

    companion object CREATOR : Parcelable.Creator<Optional> {
        override fun createFromParcel(parcel: Parcel): Optional {
            return parcel.readSerializable() as Optional
        }

        override fun newArray(size: Int): Array<Optional?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * A code entry with its status, amounts in Long and end and expiry dates. It is Parcelable through
 * a single Gson JSON string.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

data class Code(
    val code: String = "",
    val codeValue: String = "",
    val status: String = "",
    val amount: Long = 0,
    val cents: Long = 0,
    val endTime: String? = null,
    val expireDate: String? = null,
    var checked: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The whole object goes into the Parcel as one JSON string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Gson also writes the mutable checked flag, so its current value survives the round trip.
        parcel.writeString(Gson().toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<Code> {
        override fun createFromParcel(parcel: Parcel): Code {
            // Reads back the one string writeToParcel wrote; both sides must match.
            return Gson().fromJson(parcel.readString(), Code::class.java)
        }

        override fun newArray(size: Int): Array<Code?> {
            return arrayOfNulls(size)
        }
    }
}

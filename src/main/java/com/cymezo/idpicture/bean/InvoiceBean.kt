package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class InvoiceBean(
    val id: Int? = null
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

    companion object CREATOR : Parcelable.Creator<InvoiceBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceBean {
            return parcel.readSerializable() as InvoiceBean
        }

        override fun newArray(size: Int): Array<InvoiceBean?> {
            return arrayOfNulls(size)
        }
    }
}

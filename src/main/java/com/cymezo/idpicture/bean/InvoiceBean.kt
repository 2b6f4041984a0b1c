package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.io.Serializable

/** A paid order waiting for an invoice; [amount] in cents. */
data class InvoiceBean(
    val id: Int? = null,
    val order_no: String = "",
    val amount: Int = 0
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

    companion object CREATOR : Parcelable.Creator<InvoiceBean> {
        override fun createFromParcel(parcel: Parcel): InvoiceBean {
            return Gson().fromJson(parcel.readString(), InvoiceBean::class.java)
        }

        override fun newArray(size: Int): Array<InvoiceBean?> {
            return arrayOfNulls(size)
        }
    }
}

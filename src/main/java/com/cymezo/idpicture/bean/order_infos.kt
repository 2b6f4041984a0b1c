/*
 * Makes a nullable list of InvoiceBean entries Parcelable. It writes a flag for whether the list
 * exists, then its size, then each entry in order. The private parcel constructor reads the values
 * back in exactly that order. CREATOR hands the parcel to it when Android rebuilds the object.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

class order_infos() : Parcelable {
    var orderlist: MutableList<InvoiceBean>? = null

    constructor(orderlist: MutableList<InvoiceBean>?) : this() {
        this.orderlist = orderlist
    }

    private constructor(parcel: Parcel) : this() {
        // A zero flag means the list was null and leaves orderlist unset.
        if (parcel.readInt() != 0) {
            orderlist = mutableListOf()
            val size = parcel.readInt()
            for (i in 0 until size) {
                // Each entry is read straight from the same parcel, so entries follow the size
                // with nothing between them.
                orderlist?.add(InvoiceBean.CREATOR.createFromParcel(parcel))
            }

        }


    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (orderlist == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Two invoices write 1, 2, then both entries; a null list writes only 0.
            dest.writeInt(orderlist!!.size)
            for (item in orderlist!!) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<order_infos> {
        override fun createFromParcel(parcel: Parcel): order_infos {
            return order_infos(parcel)
        }

        override fun newArray(size: Int): Array<order_infos?> {
            return arrayOfNulls(size)
        }
    }
}

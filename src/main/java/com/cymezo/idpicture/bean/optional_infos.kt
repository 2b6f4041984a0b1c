/*
 * Makes a nullable list of Optional items Parcelable. writeToParcel writes a presence flag, then
 * the item count, then each item in list order. The private parcel constructor reads the values
 * back in that same order. CREATOR exposes that constructor to Android's parcel machinery.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

class optional_infos() : Parcelable {
    var optional_infos: MutableList<Optional>? = null

    constructor(optional_infos: MutableList<Optional>?) : this() {
        this.optional_infos = optional_infos
    }

    private constructor(parcel: Parcel) : this() {
        // A zero flag leaves the list null, so null and empty lists come back as different values.
        if (parcel.readInt() != 0) {
            optional_infos = mutableListOf()
            val size = parcel.readInt()
            for (i in 0 until size) {
                // Items are read inline from the shared parcel, so Optional's reader must consume
                // exactly what its writer produced.
                optional_infos?.add(Optional.CREATOR.createFromParcel(parcel))
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (optional_infos == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // For example, three items write 1, 3, then the three items in turn.
            dest.writeInt(optional_infos!!.size)
            for (item in optional_infos!!) {
                item.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<optional_infos> {
        override fun createFromParcel(parcel: Parcel): optional_infos {
            return optional_infos(parcel)
        }

        override fun newArray(size: Int): Array<optional_infos?> {
            return arrayOfNulls(size)
        }
    }
}

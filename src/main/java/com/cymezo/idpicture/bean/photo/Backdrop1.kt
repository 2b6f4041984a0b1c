/*
 * Holds the start and end colour of a backdrop and can be passed through a Parcel. Callers read
 * the colours through realBeginColor and realEndColor, which add an opaque alpha to any colour
 * stored without one.
 */
package com.cymezo.idpicture.bean.photo

import android.os.Parcel
import android.os.Parcelable

class Backdrop1(var beginColor: Int, var endColor: Int) : Parcelable {
    fun realBeginColor(): Int {
        return getRealColor(beginColor)
    }

    fun realEndColor(): Int {
        return getRealColor(endColor)
    }

    // 没有透明度的颜色补上不透明的 alpha
    private fun getRealColor(color: Int): Int {
        // If the top alpha byte is zero, it is set to 0xFF. For example, 0x00FF0000 becomes
        // 0xFFFF0000, so a fully transparent value is drawn as opaque.
        return if (color ushr 24 == 0) {
            color or 0xFF000000.toInt()
        } else color
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(beginColor)
        parcel.writeInt(endColor)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Backdrop1?> = object : Parcelable.Creator<Backdrop1?> {
            override fun createFromParcel(source: Parcel?): Backdrop1? {
                // Reads the begin colour and then the end colour, in the same order writeToParcel
                // writes them.
                return Backdrop1(source!!.readInt(), source.readInt())
            }

            override fun newArray(size: Int): Array<Backdrop1?> {
                return arrayOfNulls<Backdrop1>(size)
            }
        }
    }
}

/*
 * Wraps an ArrayList of TemplateResultItem as a Parcelable, with helper methods that pass straight
 * to the list's own lookups and removals.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

class TemplateResult : ArrayList<TemplateResultItem>(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the single int 1 is written and no items, so a list sent through a Parcel arrives
     * empty.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    fun indexOfBean(item: TemplateResultItem): Int {
        return super.indexOf(item)
    }

    override fun removeAt(index: Int): TemplateResultItem {
        return super.removeAt(index)
    }

    fun lastIndexOfBean(item: TemplateResultItem): Int {
        return super.lastIndexOf(item)
    }

    fun containsBean(item: TemplateResultItem): Boolean {
        return super.contains(item)
    }

    fun removeBean(item: TemplateResultItem): Boolean {
        return super.remove(item)
    }

    /**
     * Returns the same value as size.
     */
    fun baseSize(): Int {
        return super.size
    }

    companion object CREATOR : Parcelable.Creator<TemplateResult> {
        override fun createFromParcel(parcel: Parcel): TemplateResult {
            // Reads back the one int that writeToParcel wrote, then returns a new empty list.
            parcel.readInt()
            return TemplateResult()
        }

        override fun newArray(size: Int): Array<TemplateResult?> {
            return arrayOfNulls(size)
        }
    }
}

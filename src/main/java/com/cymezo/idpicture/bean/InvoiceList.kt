package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * ArrayList of InvoiceHistoryBean that can be put in a Parcel or Bundle.
 */
class InvoiceList : ArrayList<InvoiceHistoryBean>(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes one int and none of the list elements. createFromParcel reads exactly that int, so
     * both sides must change together.
     */
    override fun writeToParcel(out: Parcel, flags:Int) {
        out.writeInt(1)
    }

    //returns the index of the first occurrence of the specified element in this list, or -1 if this list does not contain the element.
    fun indexOfBean(_bean:InvoiceHistoryBean):Int{
        return super.indexOf(_bean)
    }

    //Removes an element from the list.
    override fun removeAt(index: Int): InvoiceHistoryBean {
        return super.removeAt(index)
    }

    //Returns the index of the last occurrence of the specified element in this list, or -1 if this list does not contain the element.
    fun lastIndexOfBean(_bean:InvoiceHistoryBean):Int{
        return super.lastIndexOf(_bean)
    }

    //Returns true if the list contains the specified element.
    fun containsBean(_bean:InvoiceHistoryBean):Boolean{
        return super.contains(_bean)
    }

    //Removes a single instance of the specified element from this collection, if it is present.
    fun removeBean(_bean:InvoiceHistoryBean):Boolean{
        return super.remove(_bean)
    }

    //Returns the size of the list.
    fun baseSize():Int{
        return super.size
    }

    /**
     * Reads only the single int, so a list passed through a Parcel always arrives empty.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceList> {
        override fun createFromParcel(parcel: Parcel): InvoiceList {
            parcel.readInt()
            return InvoiceList()
        }

        override fun newArray(size: Int): Array<InvoiceList?> {
            return arrayOfNulls(size)
        }
    }
}

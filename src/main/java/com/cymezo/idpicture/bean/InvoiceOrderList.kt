package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * ArrayList of InvoiceBean that can be passed in a Parcel or Bundle.
 */
class InvoiceOrderList : ArrayList<InvoiceBean>(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes one int and none of the elements. createFromParcel reads back exactly that int, so
     * keep both sides in step.
     */
    override fun writeToParcel(out: Parcel, flags:Int) {
        out.writeInt(1)
    }

    //returns the index of the first occurrence of the specified element in this list, or -1 if this list does not contain the element.
    fun indexOfBean(_bean:InvoiceBean):Int{
        return super.indexOf(_bean)
    }

    //Removes an element from the list.
    override fun removeAt(index: Int): InvoiceBean {
        return super.removeAt(index)
    }

    //Returns the index of the last occurrence of the specified element in this list, or -1 if this list does not contain the element.
    fun lastIndexOfBean(_bean:InvoiceBean):Int{
        return super.lastIndexOf(_bean)
    }

    //Returns true if the list contains the specified element.
    fun containsBean(_bean:InvoiceBean):Boolean{
        return super.contains(_bean)
    }

    //Removes a single instance of the specified element from this collection, if it is present.
    fun removeBean(_bean:InvoiceBean):Boolean{
        return super.remove(_bean)
    }

    //Returns the size of the list.
    fun baseSize():Int{
        return super.size
    }

    /**
     * Consumes the int and returns a new list, so elements never come through a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InvoiceOrderList> {
        override fun createFromParcel(parcel: Parcel): InvoiceOrderList {
            parcel.readInt()
            return InvoiceOrderList()
        }

        override fun newArray(size: Int): Array<InvoiceOrderList?> {
            return arrayOfNulls(size)
        }
    }
}

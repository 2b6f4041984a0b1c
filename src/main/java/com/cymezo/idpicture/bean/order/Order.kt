package com.cymezo.idpicture.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.cymezo.idpicture.bean.photo.Backdrop
import java.io.Serializable

/**
 * An order as the server sends it. Parcelable so it can travel in an Intent ("ORDER").
 */
data class Order(
    val orderId: Int = 0,
    val orderNo: String? = null,
    val type: String? = null,
    val payFirst: Boolean = false,
    val expired: Boolean? = null,
    val discount: Int? = null,
    val pictureId: Int? = null,
    val photo: Photo? = null,
    val photoInfo: PhotoInfo? = null,
    val specificationInfo: SpecificationInfo? = null
) : Parcelable, Serializable {

    fun id(): Int = orderId

    data class Photo(
        val backdrops: List<Backdrop> = emptyList(),
        val selected_backdrops: List<Backdrop> = emptyList()
    ) : Serializable

    data class PhotoInfo(
        val specification: SpecificationInfo? = null,
        val _photo_origin: String? = null
    ) : Serializable

    data class SpecificationInfo(val specName: String? = null) : Serializable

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

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return parcel.readSerializable() as Order
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}

package com.cymezo.idpicture.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.cymezo.idpicture.bean.Optional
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
    val photo: Photo = Photo(),
    val photoInfo: PhotoInfo? = null,
    val specificationInfo: SpecificationInfo? = null,
    val status: String? = null,
    val priceTotal: Int? = null,
    val isPaid: Boolean = false,
    val draft: Boolean? = null,
    val remark: String? = null,
    val text: String? = null,
    val backdrop: Backdrop? = null,
    val backdropDress: Any? = null,
    val multiDress: Any? = null,
    val meta: Meta? = null,
    val code: String? = null,
    val price: Int = 0,
    val originalPrice: Int? = null,
    val baseColorPrice: Int? = null,
    val highColorPrice: Int? = null,
    val suitPrice: Int? = null,
    val createTime: String? = null,
    val teamRequest: TeamRequest? = null,
    val campaign: Campaign? = null,
    /** The photos the order delivers: one on each colour ordered, or each photo of a batch. */
    val imageUrls: List<String>? = null
) : Parcelable {

    fun id(): Int = orderId

    fun orderText(): String? = text

    data class Photo(
        val backdrops: List<Backdrop> = emptyList(),
        val selected_backdrops: List<Backdrop> = emptyList(),
        val spec: Spec? = null,
        val singleUrl: String? = null,
        val paperUrl: String? = null,
        val backdropName: String? = null
    ) : Serializable

    data class Spec(
        val name: String? = null,
        val size: String? = null,
        val width: Int = 0,
        val height: Int = 0,
        val isGradient: Boolean? = null,
        val isPaper: Boolean? = null,
        val sizeText: String? = null,
        val baseColors: List<String>? = null,
        val gradientColors: List<String>? = null
    ) : Serializable

    /** The optional items a team member filled in for this order. */
    data class TeamRequest(val teamId: Int? = null, val optionals: List<Optional>? = null) : Serializable

    /** The order's lottery: draws left, whether sharing earns one more and was done, and the prize won. */
    data class Campaign(
        val id: Int? = null,
        val chances: Int? = null,
        val shareable: Boolean? = null,
        val shared: Boolean? = null,
        val won: Boolean? = null,
        val prizeName: String? = null,
        val prizeImage: String? = null,
        val miniParam: String? = null
    ) : Serializable

    data class Meta(val specName: String? = null) : Serializable

    data class PhotoInfo(
        val specification: SpecificationInfo? = null,
        val _photo_origin: String? = null
    ) : Serializable

    data class SpecificationInfo(val specName: String? = null) : Serializable

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The whole object goes into the Parcel as one JSON string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Gson().fromJson(parcel.readString(), Order::class.java)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds a discount or gift rule that Gson fills from JSON, or that is built from a Sale, and that
 * moves between components as a Parcelable. The stored availability flag counts only when type is
 * 1 to 3. begin and end are day/month/year/hour:minute strings that are turned into epoch
 * milliseconds on demand. The Parcel constructor must read fields in exactly writeToParcel's
 * order. clientsUsed is not parceled, so a rebuilt copy has an empty map.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat

class Gift() : Parcelable {
    var id = ""
    var title = ""
    var description = ""
    /**
     * Gson builds instances through the empty primary constructor, so these defaults stay for any
     * key missing from the JSON.
     */
    var begin = "01/07/2020/22:00"
    var end = "01/07/2025/22:00"
    @SerializedName("parametr")
    var parameter = ""
    var isUseOneTime = false
    var clientsUsed: Map<String, Boolean> = mapOf()

    @SerializedName(value = "noPromocodeForCategoriesIds", alternate = ["noPromocodeForCategorieIds"])
    var noPromoCodeForCategoriesIds: List<String> = listOf()
    @SerializedName("noPromocodeForProductsIds")
    var noPromocodeForProductsIds: List<String> = listOf()

    @SerializedName(value = "isAvailable", alternate = ["available"])
    var available = false
        get() {
            // For example, a stored true with type 0 or 4 reads as false. writeToParcel saves this
            // combined result, not the raw field.
            if (field && (type in 1..3)) return true
            return false
        }

    var type: Int = 0

    var isUseDiscountIdsAllowed = false
    var allowUseWithOtherPromo = false

    var discountId: String? = null
    var isSaleForCurrentDay = false

    var usePromotionalProductsInOrderLimit = true
    var orderLimit = 0.0

    /**
     * Reads the values in writeToParcel's order; clientsUsed keeps its default.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()!!
        title = parcel.readString()!!
        description = parcel.readString()!!
        begin = parcel.readString()!!
        end = parcel.readString()!!
        available = parcel.readInt() == 1
        type = parcel.readInt()
        isUseDiscountIdsAllowed = parcel.readInt() == 1
        parameter = parcel.readString()!!
        isUseOneTime = parcel.readInt() == 1
        noPromoCodeForCategoriesIds = parcel.createStringArrayList()!!
        noPromocodeForProductsIds = parcel.createStringArrayList()!!
        allowUseWithOtherPromo = parcel.readInt() == 1
        // discountId is the only string read without !!, so null is accepted here. A null in any
        // other string slot throws NullPointerException.
        discountId = parcel.readString()
        isSaleForCurrentDay = parcel.readInt() == 1
        usePromotionalProductsInOrderLimit = parcel.readInt() == 1
        orderLimit = parcel.readDouble()
    }

    constructor(sale: Sale, discount: Double, giftType: Int? = 3) : this() {
        id = sale.name
        title = sale.name
        description = ""
        begin = "01/07/2020/22:00"
        end = "01/07/2029/22:00"
        available = sale.isActive
        // A null giftType falls back to 3, the same value as the default.
        type = giftType ?: 3
        // For example, 15.0 becomes "15.0". Unlike the String overload, this one leaves orderLimit
        // at 0.0.
        parameter = discount.toString()
        isUseDiscountIdsAllowed = false
        discountId = sale.discountId
        isSaleForCurrentDay = sale.isSaleForCurrentDay
    }

    constructor(sale: Sale, discount: String, giftType: Int? = 3) : this() {
        id = sale.name
        title = sale.name
        description = ""
        begin = "01/07/2020/22:00"
        end = "01/07/2029/22:00"
        available = sale.isActive
        type = giftType ?: 3
        parameter = discount
        isUseDiscountIdsAllowed = false
        discountId = sale.discountId
        // A null sumLimit leaves the limit at 0.0.
        orderLimit = sale.sumLimit?.toDouble() ?: 0.0
        isSaleForCurrentDay = sale.isSaleForCurrentDay
    }

    fun getBeginDate(): Long {
        // The pattern matches the format of begin and end, and parsing uses the device's default
        // time zone. Text that does not fit makes parse throw ParseException instead of yielding
        // 0.
        val sdf = SimpleDateFormat("dd/MM/yyyy/HH:mm")
        return sdf
                .parse(begin)
                ?.time
                ?: 0
    }

    fun getEndDate(): Long {
        // Parses end the same way as getBeginDate, so the two values can be compared directly as
        // milliseconds.
        val sdf = SimpleDateFormat("dd/MM/yyyy/HH:mm")
        return sdf
                .parse(end)
                ?.time
                ?: 0
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(begin)
        parcel.writeString(end)
        parcel.writeInt(if (available) 1 else 0)
        parcel.writeInt(type)
        parcel.writeInt(if (isUseDiscountIdsAllowed) 1 else 0)
        parcel.writeString(parameter)
        parcel.writeInt(if (isUseOneTime) 1 else 0)
        parcel.writeStringList(noPromoCodeForCategoriesIds)
        parcel.writeStringList(noPromocodeForProductsIds)
        parcel.writeInt(if (allowUseWithOtherPromo) 1 else 0)
        parcel.writeString(discountId)
        parcel.writeInt(if (isSaleForCurrentDay) 1 else 0)
        parcel.writeInt(if (usePromotionalProductsInOrderLimit) 1 else 0)
        parcel.writeDouble(orderLimit)
    }

    /**
     * Naming the companion CREATOR gives Java the static CREATOR field that Android's Parcelable
     * lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<Gift> {
        override fun createFromParcel(parcel: Parcel) = Gift(parcel)

        override fun newArray(size: Int): Array<Gift?> = arrayOfNulls(size)
    }
}

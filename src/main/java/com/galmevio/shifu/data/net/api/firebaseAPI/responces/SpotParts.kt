/*
 * Spot parts made parcelable by hand. Each createFromParcel must read fields in the order
 * writeToParcel wrote them, and CREATOR is a @JvmField so the platform finds it as a static field.
 * WorkingHours writes nothing and comes back as a fresh empty object.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcel
import android.os.Parcelable

/** Parts of a DeliveryTerminal, parcelled field by field as DeliveryTerminal does. */
class Contacts(val phone: String? = null) : Parcelable {
    override fun describeContents() = 0
    /**
     * Only phone is written, and createFromParcel reads that one string back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(phone)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Contacts> {
            override fun createFromParcel(source: Parcel) = Contacts(source.readString())
            override fun newArray(size: Int): Array<Contacts?> = arrayOfNulls(size)
        }
    }
}

/** The spot's Telegram chat for order messages. */
class TelegramSettings(val id: String? = null, val token: String? = null) : Parcelable {
    override fun describeContents() = 0
    /**
     * id is written before token; createFromParcel reads them in the same order, and swapping
     * either side would exchange the two values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(token)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TelegramSettings> {
            override fun createFromParcel(source: Parcel) = TelegramSettings(source.readString(), source.readString())
            override fun newArray(size: Int): Array<TelegramSettings?> = arrayOfNulls(size)
        }
    }
}

/** Opening hours of a spot; nothing reads their fields yet. */
class WorkingHours : Parcelable {
    override fun describeContents() = 0
    /**
     * Writes no data, so the matching createFromParcel must not read anything either.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WorkingHours> {
            override fun createFromParcel(source: Parcel) = WorkingHours()
            override fun newArray(size: Int): Array<WorkingHours?> = arrayOfNulls(size)
        }
    }
}

/*
 * Carries a terminal's record, whose fields all default to null, and passes it between Android
 * components through a hand-written Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the ten constructor values in the same order. Each nullable object or Boolean is preceded
 * by an int that is 0 for null and 1 otherwise. parentBrand is not part of the parcel, so a copy
 * rebuilt from a parcel needs it assigned again before uniqueId is read.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcel
import android.os.Parcelable

data class DeliveryTerminal(val contacts: Contacts? = null,
                            val id: String? = null,
                            val image: String? = null,
                            val isActive: Boolean? = null,
                            val name: String? = null,
                            val telegramSettings: TelegramSettings? = null,
                            val workingHours: List<WorkingHours>? = null,
                            val organizationId: String? = null,
                            var cardPaymentSystem: CardPaymentSystem? = null,
                            var googleReviewUrl: String? = null) : Parcelable {

    /**
     * Joins the terminal id with the parent brand's id, so "t1" and "b2" give "t1b2". Reading it
     * before parentBrand is assigned throws UninitializedPropertyAccessException.
     */
    val uniqueId: String
        get() = id + parentBrand.id

    /**
     * Set after construction and never parceled.
     */
    lateinit var parentBrand: Brand

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (contacts == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            contacts.writeToParcel(dest, flags)
        }
        dest.writeString(id)
        dest.writeString(image)
        if (isActive == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isActive) 1 else 0)
        }
        dest.writeString(name)
        if (telegramSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            telegramSettings.writeToParcel(dest, flags)
        }
        if (workingHours == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count goes before the elements so the reader can size its list and know when to
            // stop. An empty list writes flag 1 and size 0, and it reads back as an empty list,
            // not null.
            dest.writeInt(workingHours.size)
            for (e in workingHours)
                e.writeToParcel(dest, flags)
        }
        dest.writeString(organizationId)
        if (cardPaymentSystem == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The !! is needed because a var property cannot be smart-cast after the null check.
            cardPaymentSystem!!.writeToParcel(dest, flags)
        }
        dest.writeString(googleReviewUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeliveryTerminal> = object : Parcelable.Creator<DeliveryTerminal> {
            override fun createFromParcel(source: Parcel): DeliveryTerminal {
                val contacts = if (source.readInt() == 0) null else Contacts.CREATOR.createFromParcel(source)
                val id = source.readString()
                val image = source.readString()
                val isActive = if (source.readInt() == 0) null else source.readInt() != 0
                val name = source.readString()
                val telegramSettings = if (source.readInt() == 0) null else TelegramSettings.CREATOR.createFromParcel(source)
                val workingHours = if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    ArrayList<WorkingHours>(size).apply {
                        for (i in 0 until size) add(WorkingHours.CREATOR.createFromParcel(source))
                    }
                }
                val organizationId = source.readString()
                val cardPaymentSystem = if (source.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<CardPaymentSystem>().createFromParcel(source)
                val googleReviewUrl = source.readString()
                // The var fields cardPaymentSystem and googleReviewUrl are restored through the
                // constructor as well, but parentBrand stays uninitialized.
                return DeliveryTerminal(contacts, id, image, isActive, name, telegramSettings, workingHours, organizationId, cardPaymentSystem, googleReviewUrl)
            }

            override fun newArray(size: Int): Array<DeliveryTerminal?> {
                return arrayOfNulls(size)
            }
        }

    }
}

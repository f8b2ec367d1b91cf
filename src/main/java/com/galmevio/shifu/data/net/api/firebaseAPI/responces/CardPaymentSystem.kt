/*
 * Holds the card-payment provider settings for one configuration and picks which provider to use.
 * Each nested provider class reports through isDataValid whether its credentials are filled in.
 * The companion's getPaymentType asks the providers in a fixed order and returns the first valid
 * one as a PaymentTypes value, or NONE. The object crosses Parcel boundaries as one Gson JSON
 * string, written and read by the companion Parceler, so both directions rely on Gson mapping
 * every field.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcelable

import com.galmevio.shifu.view.utils.constants.PaymentTypes
import kotlinx.parcelize.Parcelize

@Parcelize
class CardPaymentSystem : Parcelable {

    /** The providers are body properties, which @Parcelize leaves out: the parcel carries them as JSON. */
    companion object : kotlinx.parcelize.Parceler<CardPaymentSystem> {
        /**
         * Serializes the whole object, nested providers included, into a single string. create
         * must read back exactly that one string, so nothing else may be written to the parcel
         * here.
         */
        override fun CardPaymentSystem.write(parcel: android.os.Parcel, flags: Int) = parcel.writeString(com.google.gson.Gson().toJson(this))
        override fun create(parcel: android.os.Parcel): CardPaymentSystem = com.google.gson.Gson().fromJson(parcel.readString(), CardPaymentSystem::class.java)

        /**
         * The order of the when branches is the priority: if LiqPay and Stripe are both valid, the
         * result is LIQPAY. A null argument, or one with no valid provider, gives NONE.
         */
        fun getPaymentType(cardPaymentSystem: CardPaymentSystem?): PaymentTypes {
            return when{
                cardPaymentSystem?.liqPay?.isDataValid() == true -> PaymentTypes.LIQPAY
                cardPaymentSystem?.yandex?.isDataValid() == true -> PaymentTypes.YANDEX
                cardPaymentSystem?.wayForPay?.isDataValid() == true -> PaymentTypes.WAYFORPAY
                cardPaymentSystem?.fondy?.isDataValid() == true -> PaymentTypes.FONDY
                cardPaymentSystem?.portmone?.isDataValid() == true -> PaymentTypes.PORTMONE
                cardPaymentSystem?.uniPay?.isDataValid() == true -> PaymentTypes.UNIPAY
                cardPaymentSystem?.vivaWallet?.isDataValid() == true -> PaymentTypes.VIVAWALLET
                cardPaymentSystem?.clever?.isDataValid() == true -> PaymentTypes.CLEVER
                cardPaymentSystem?.milliKart?.isDataValid() == true -> PaymentTypes.MILLI_KART
                cardPaymentSystem?.monobank?.isDataValid() == true -> PaymentTypes.MONOBANK
                cardPaymentSystem?.stripe?.isDataValid() == true -> PaymentTypes.STRIPE
                cardPaymentSystem?.tipTopPay?.isDataValid() == true -> PaymentTypes.TIPTOPPAY
                else                                            -> PaymentTypes.NONE
            }
        }
    }

    var fondy: Fondy? = null
    var yandex: Yandex? = null
    val liqPay: LiqPay? = null
    var portmone: Portmone? = null
    val wayForPay: WayForPay? = null
    var uniPay: UniPay? = null
    val vivaWallet: VivaWallet? = null
    var clever: Clever? = null
    var milliKart: MilliKart? = null
    val monobank: Monobank? = null
    var stripe: Stripe? = null
    var tipTopPay: TipTopPay? = null
    /**
     * Stays at 0.0 when nothing sets a commission.
     */
    var bankCommissionPercent: Double = 0.0
    var isGooglePayEnabled: Boolean? = null
    var debugGooglePayButtonEnable: Boolean? = null

    @Parcelize
    data class LiqPay(
        val privateKey: String,
        val publicKey: String
    ) : Parcelable {

        /**
         * Both keys must be non-empty. If either key is empty, the provider counts as not
         * configured and getPaymentType moves on to the next check.
         */
        fun isDataValid(): Boolean {
            return (privateKey.isNotEmpty() && publicKey.isNotEmpty())
        }
    }

    @Parcelize
    data class VivaWallet(
        val merchantId: String,
        val secretKey: String,
        val sourceCode: String?,
    ) : Parcelable {

        /**
         * sourceCode is not checked, so it may be null or empty on an entry that counts as valid.
         */
        fun isDataValid(): Boolean {
            return (merchantId.isNotEmpty() && secretKey.isNotEmpty())
        }
    }

    @Parcelize
    data class Clever(
        val merchantLogin: String,
        val merchantPass: String,
    ) : Parcelable {

        fun isDataValid(): Boolean {
            return (merchantLogin.isNotEmpty() && merchantPass.isNotEmpty())
        }
    }

    @Parcelize
    data class MilliKart(
        val merchantId: String,
        val secretKey: String,
    ) : Parcelable {

        fun isDataValid(): Boolean {
            // Only merchantId is checked, so an empty secretKey still passes.
            return merchantId.isNotEmpty()
        }
    }

    @Parcelize
    data class WayForPay(
        val merchantDomain: String,
        val merchantLogin: String?,
        val merchantSecretKey: String?
    ) : Parcelable {

        fun isDataValid(): Boolean {
            // True only when login and secret key are both non-null and non-empty; merchantDomain
            // is not checked. Example: login "a" with a null key gives false.
            return (merchantLogin.isNullOrEmpty() || merchantSecretKey.isNullOrEmpty()).not()
        }
    }

    @Parcelize
    data class Monobank(
        val token: String,
    ) : Parcelable {

        fun isDataValid(): Boolean {
            return token.isNotEmpty()
        }
    }

    @Parcelize
    data class Stripe(
        val publishableKey: String,
        val secretKey: String,
    ) : Parcelable {

        fun isDataValid(): Boolean {
            return publishableKey.isNotEmpty() && secretKey.isNotEmpty()
        }
    }

    @Parcelize
    data class TipTopPay(
        val publicId: String,
        val password: String,
    ) : Parcelable {

        fun isDataValid(): Boolean {
            return publicId.isNotEmpty() && password.isNotEmpty()
        }
    }
}

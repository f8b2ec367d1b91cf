/*
 * Card-provider credentials that @Parcelize makes parcelable from their constructor properties.
 * Each isDataValid returns true only when every field is non-empty, so, for example, a Fondy with
 * an empty secretKey returns false.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Card providers held by CardPaymentSystem beside its nested ones. */
@Parcelize
data class Fondy(val merchantId: String, val secretKey: String) : Parcelable {
    fun isDataValid() = merchantId.isNotEmpty() && secretKey.isNotEmpty()
}

@Parcelize
data class Yandex(val shopId: String, val secretKey: String) : Parcelable {
    fun isDataValid() = shopId.isNotEmpty() && secretKey.isNotEmpty()
}

@Parcelize
data class Portmone(val payeeId: String, val login: String, val password: String) : Parcelable {
    fun isDataValid() = payeeId.isNotEmpty() && login.isNotEmpty() && password.isNotEmpty()
}

@Parcelize
data class UniPay(val merchantId: String, val secretKey: String) : Parcelable {
    fun isDataValid() = merchantId.isNotEmpty() && secretKey.isNotEmpty()
}

/*
 * Status-check reply decoded by Gson, mapping each capitalized JSON key onto a property.
 */
package com.galmevio.shifu.epayments.tiptoppay.entities

import com.google.gson.annotations.SerializedName

data class CheckStatusResponse(
    @SerializedName("ErrorCode")
    val errorCode: Any,
    @SerializedName("Message")
    val message: Any,
    @SerializedName("Success")
    val success: Boolean
)

package com.galmevio.shifu.data.net.api.iikoAPI.entities

import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko

/**
 * A table reservation as iiko takes it: the time in epoch milliseconds and the duration in minutes;
 * the table, the guest and the comment only when booking.
 */
class ReservationRequest(val pointId: String, val dateTime: Long, val duration: Long, val guestsCount: Int,
                         val tableId: String? = null, val customer: PostOrderToIiko.Customer? = null, val comment: String? = null)

class ReservationResponse(val success: Boolean = false)

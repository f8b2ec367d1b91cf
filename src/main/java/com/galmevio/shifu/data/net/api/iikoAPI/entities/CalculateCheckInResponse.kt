package com.galmevio.shifu.data.net.api.iikoAPI.entities

/** What the loyalty programs give an order: per program, the discounted order items. */
class CalculateCheckInResponse(val loyatyResult: LoyatyResult) {
    class LoyatyResult(val programResults: List<ProgramResult>)
    class ProgramResult(val programId: String?, val discounts: List<Discount>)
    class Discount(val orderItemId: String, val discountSum: Double, val amount: Int)
}

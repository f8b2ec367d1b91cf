/*
 * Three ways to pay for an order: cash, card or Google Pay.
 */
package com.galmevio.shifu.view.utils.constants

enum class PaymentMethods { CASH, CARD, GOOGLE_PAY }

package com.galmevio.shifu.view.utils.constants

/** Card payment providers, see CardPaymentSystem.getPaymentType. */
enum class PaymentTypes {
    LIQPAY, YANDEX, WAYFORPAY, FONDY, PORTMONE, UNIPAY, VIVAWALLET, CLEVER, MILLI_KART, MONOBANK, STRIPE, TIPTOPPAY, NONE
}

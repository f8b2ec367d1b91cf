/*
 * Assembles the payload for submitting an order, bundling the order object and its message with
 * the POS, Telegram, payment and notification settings and the client's name and phone. The create
 * function is the entry point. It picks a POS variant from ApiSettings and a payment variant from
 * the card settings, and includes the payment variant only for card or Google Pay payments. Client
 * details come from a preferences manager resolved once through Kodein, so that container must be
 * set up before the companion is first used.
 */
package com.galmevio.shifu.data.net.api.apiIThinkers.pojo

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.IikoNotification
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.TelegramSettings
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.PaymentMethods

data class AddOrderBody(
    val app: String,
    val orderConfig: OrderConfig,
    val orderData: OrderData,
    val paymentType: String, // online, offline
    val source: String, // app
    val client: Client
) {

    data class Client(
        val name: String,
        val phone: String
    )

    data class OrderConfig(
        val posSystem: PosSystem?,
        val telegram: Telegram,
        val paymentSystem: PaymentSystem?,
        val email: String?,
        val notifications: Notifications?,
        val fcmToken: String?,
        val notSendStatuses: List<String>?,
    )

    /**
     * Each variant carries a defaulted system string naming the POS to the receiver. Callers
     * normally leave it unset.
     */
    sealed class PosSystem {

        data class Poster(
            val account: String, // название аккаунта poster
            val token: String, // Токен api
            val system: String = "poster"
        ) : PosSystem()

        data class IikoTransport(
            val serverUrl: String, // Название сервера от базового домена
            val apiLogin: String,
            val system: String = "iikoCloud"
        ) : PosSystem()

        data class Eapp(
            val system: String = "eapp"
        ) : PosSystem()

        /**
         * Unlike the other variants, system comes first here, so serverUrl has to be passed by
         * name, as from() does.
         */
        data class FastOperator (
            val system: String = "fastoperator",
            val serverUrl: String
        ): PosSystem()


        companion object {
            /**
             * Checks run in a fixed order: poster, then iikoTransport, then fastOperator. If
             * several are set, the first wins, and Eapp is the fallback when none are, so this
             * never returns null.
             */
            fun from(apiSettings: ApiSettings): PosSystem = with(apiSettings) {
                return when {
                    poster != null -> Poster(
                        poster.account,
                        poster.token
                    )
                    iikoTransport != null -> IikoTransport(
                        iikoTransport.domain,
                        iikoTransport.apiLogin
                    )
                    // dropLast(19) removes the last 19 characters of the domain. For example, a
                    // 40-character domain keeps its first 21 characters, and a domain shorter than
                    // 19 characters becomes an empty string.
                    fastOperator != null -> FastOperator(
                        serverUrl = fastOperator.domain.dropLast(19) // отрезаем путь эндпоинта в конце домена
                )

                    else -> Eapp()
                }
            }
        }
    }

    sealed class PaymentSystem {

        data class WayForPay(
            val merchantAccount: String?,
            val merchantSecretKey: String?
        ) : PaymentSystem()

        data class LiqPay(
            val privateKey: String?,
            val publicKey: String?
        ) : PaymentSystem()

        data class MonoBank(
            val token: String?
        ) : PaymentSystem()

        data class VivaWallet(
            val merchantId: String,
            val secretKey: String,
            val sourceCode: String?
        ) : PaymentSystem()

        companion object {
            /**
             * The receiver may be null, in which case every this?. check fails and the result is
             * null. Otherwise the order is wayForPay, liqPay, monobank, then vivaWallet. Each
             * non-null check smart-casts the property so its fields can be read directly.
             */
            fun from(cardPaymentSystem: CardPaymentSystem?): PaymentSystem? = with(cardPaymentSystem) {
                return when {
                    this?.wayForPay != null -> WayForPay(
                        wayForPay.merchantLogin,
                        wayForPay.merchantSecretKey
                    )
                    this?.liqPay != null -> LiqPay(
                        liqPay.privateKey,
                        liqPay.publicKey
                    )
                    this?.monobank != null -> MonoBank(
                        monobank.token
                    )
                    this?.vivaWallet != null -> VivaWallet(
                        vivaWallet.merchantId,
                        vivaWallet.secretKey,
                        vivaWallet.sourceCode
                    )

                    else -> null
                }
            }
        }
    }

    data class Telegram(
        val chatId: String?,
        val token: String?
    )

    data class Notifications(
        val new: String
    )

    data class OrderData(
        val data: Any,
        val message: String
    )

    companion object {
        /**
         * This is resolved once, when the companion is initialized, and shared by every create
         * call.
         */
        val mPref: IPreferencesManager = KodeinX.kodein.instance()

        /**
         * The order is passed through untyped as OrderData.data. A Telegram object is always
         * built, and both of its fields are null when telegramSettings is null.
         */
        fun create(
            order: Any,
            apiSettings: ApiSettings,
            telegramSettings: TelegramSettings?,
            message: String,
            cardPaymentSystem: CardPaymentSystem?,
            paymentMethod: PaymentMethods,
            email: String?,
            iikoNotification: IikoNotification?,
            fcmToken: String?,
            notSendStatusesToTelegram: List<String>?,
        ) = AddOrderBody(
            app = "com.example.app",
            orderConfig = OrderConfig(
                posSystem = PosSystem.from(apiSettings),
                telegram = Telegram(
                    telegramSettings?.id,
                    telegramSettings?.token
                ),
                paymentSystem = when (paymentMethod) {
                    // Card and Google Pay both use the card payment settings. The result can still
                    // be null when no provider is configured. Every other method sends no payment
                    // system.
                    PaymentMethods.CARD -> PaymentSystem.from(cardPaymentSystem)
                    PaymentMethods.GOOGLE_PAY -> PaymentSystem.from(cardPaymentSystem)
                    else -> null
                },
                email = email,
                notifications = iikoNotification?.let {
                    // A notification that is missing or inactive leaves notifications null.
                    if (it.isActive) {
                        Notifications(it.allNotificationType)
                    } else {
                        null
                    }
                },
                fcmToken = fcmToken,
                notSendStatuses = notSendStatusesToTelegram,
            ),
            orderData = OrderData(
                data = order,
                message = message
            ),
            paymentType = when (paymentMethod) {
                // This uses the same two methods as the paymentSystem choice above, so "online"
                // goes with a possible payment system. Changing one list without the other would
                // make the two disagree.
                PaymentMethods.CARD -> "online"
                PaymentMethods.GOOGLE_PAY -> "online"
                else -> "offline"
            },
            source = "app",

            client = Client(
                name = mPref.userName,
                phone = mPref.user.phone
            )
        )
    }
}

package com.galmevio.shifu.data.utils

/**
 * Addresses of the remote APIs. The backend setting, the JVM system property "shifu.backend"
 * (for example "http://127.0.0.1:8080/"), points every one of them at one server, each under its
 * service name; without it each API keeps its own address.
 */
class UrlUtil {
    companion object {
        const val BACKEND_PROPERTY = "shifu.backend"
        const val IIKO_URL = "https://iiko.biz:9900/"

        fun baseUrl(service: String, defaultUrl: String): String =
                System.getProperty(BACKEND_PROPERTY)?.let { it.trimEnd('/') + "/" + service + "/" } ?: defaultUrl

        fun iikoGetTokenUrl(userId: String, password: String): String =
                baseUrl("iiko", IIKO_URL) + "api/0/auth/access_token?user_id=$userId&user_secret=$password"

        fun iikoPostCalculateCheckIn(token: String): String =
                baseUrl("iiko", IIKO_URL) + "api/0/orders/calculate_checkin_result?access_token=$token"

        fun iikoPostAvailableTables(token: String): String =
                baseUrl("iiko", IIKO_URL) + "api/0/reservations/tables?access_token=$token"

        fun iikoPostCreateReservation(token: String): String =
                baseUrl("iiko", IIKO_URL) + "api/0/reservations/create?access_token=$token"
    }
}

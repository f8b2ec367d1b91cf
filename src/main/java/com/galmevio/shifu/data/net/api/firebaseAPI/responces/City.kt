package com.galmevio.shifu.data.net.api.firebaseAPI.responces

/** A city of the settings; spot_id is the id of the brand whose spots serve it. */
class City {
    var id: String? = null
    var name: String? = null
    var orderAvailable: Boolean = true
    var spot_id: String? = null
}

/** A menu variant: the categories it shows. */
class MenuType {
    var id: String? = null
    var categoriesIds: List<String>? = null
}

/** A loyalty condition the user can pick in the basket. */
class SystemDiscount(val id: String)

/** The POS configuration: one of Poster, iiko (transport for orders, data for the loyalty API) or FastOperator. */
class ApiSettings(val poster: Poster? = null, val iikoTransport: IikoTransport? = null,
                  val fastOperator: FastOperator? = null, val iikoData: IikoData? = null) {
    class Poster(val account: String, val token: String)
    class IikoTransport(val domain: String, val apiLogin: String)
    class FastOperator(val domain: String)
    class IikoData(val userId: String, val password: String)
}

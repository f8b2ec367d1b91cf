package com.galmevio.shifu.domain.model.shifu

/** The signed-in user; an empty phone means nobody is signed in. */
class User {
    var phone: String = ""
    var firstName: String? = null
    var discountPercent: Int = 0
    var surname: String? = null
    /** dd.MM.yyyy */
    var birthday: String? = null
    var email: String? = null
    var city: String? = null
    /** The loyalty level's name. */
    var level: String? = null
    var bonuses: Double = 0.0
}

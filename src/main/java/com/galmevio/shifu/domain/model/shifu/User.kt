package com.galmevio.shifu.domain.model.shifu

/** The signed-in user; an empty phone means nobody is signed in. */
class User {
    var phone: String = ""
    var firstName: String? = null
    var discountPercent: Int = 0
}

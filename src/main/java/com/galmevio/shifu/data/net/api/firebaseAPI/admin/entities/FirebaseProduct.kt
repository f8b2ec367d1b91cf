package com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities

/** A catalogue product as the database stores it; names map a language code to the text. */
class FirebaseProduct {
    var productId: String? = null
    var categoryId: String? = null
    var photo: String? = null
    var order: Int? = null
    var name: Map<String, String> = mapOf()
    var description: Map<String, String>? = null
    var spots: List<Spot>? = null
    var groupModifications: List<GroupModification>? = null
    var baseModifications: List<Modification>? = null

    /** The product at one spot: visible "1" shows it; prices are in hundredths. */
    class Spot {
        var spotId: String? = null
        var visible: String? = null
        var price: String? = null
        var oldPrice: String? = null
    }

    class Modification {
        var id: String = ""
        var name: Map<String, String> = mapOf()
    }

    class GroupModification {
        var id: String = ""
        var name: Map<String, String> = mapOf()
        var modifications: List<Modification> = listOf()
    }
}

class FirebaseCategory {
    var categoryId: String? = null
    var parentCategoryId: String? = null
    var name: Map<String, String> = mapOf()
    var icon: String? = null
    var spots: List<FirebaseProduct.Spot>? = null
}

/*
 * Turns Firebase modifier data into models, choosing each name for the current language, and
 * copies groups so that amounts can change per product.
 */
package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseProduct

/** A product modifier; amount is how many of it go with the product. */
class ProductModifier(val modifierId: String, val name: String, var amount: Int = 0) {

    /**
     * The new modifier's amount starts at 0, so nothing is chosen.
     */
    constructor(modifier: FirebaseProduct.Modification, currentLanguage: String, defaultLanguage: String) :
            this(modifier.id, translate(modifier.name, currentLanguage, defaultLanguage))
}

/** A group of modifiers; its modifierId is the group's id. */
class ProductGroupModifier(val modifierId: String, val name: String, val modifiers: ArrayList<ProductModifier>) {

    constructor(multigroup: FirebaseProduct.GroupModification, currentLanguage: String, defaultLanguage: String) :
            this(multigroup.id, translate(multigroup.name, currentLanguage, defaultLanguage),
                    ArrayList(multigroup.modifications.map { ProductModifier(it, currentLanguage, defaultLanguage) }))

    /**
     * Copies every modifier into a new object, so changing amounts on the copy leaves the original
     * group's amounts untouched. Product's copy constructor relies on this.
     */
    constructor(group: ProductGroupModifier) :
            this(group.modifierId, group.name, ArrayList(group.modifiers.map { ProductModifier(it.modifierId, it.name, it.amount) }))
}

/**
 * Falls back from the current language to the default, then to any value, then to "". With {"en":
 * "Cheese"}, current "ru" and default "en", the result is "Cheese".
 */
private fun translate(name: Map<String, String>, currentLanguage: String, defaultLanguage: String) =
        name[currentLanguage] ?: name[defaultLanguage] ?: name.values.firstOrNull() ?: ""

enum class MeasureUnit { PIECE, GRAM }

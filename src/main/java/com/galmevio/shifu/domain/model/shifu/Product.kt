package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews

/**
 * A catalogue product, and a basket line when it is in the basket (amount is then its count).
 * Two products are the same basket line when id, modifier amounts, discount and promotion match.
 */
class Product() {
    var id: String? = null
    var name: String? = null
    var description: List<String> = listOf()
    var photo: String? = null
    var categoryId: String? = null
    var categoryName: String? = null
    var orderSort: Int = 0
    var visible: Boolean = true
    var measureUnit: MeasureUnit = MeasureUnit.PIECE
    val productVariants: List<Product?>? = null
    var modifiers: ArrayList<ProductModifier> = arrayListOf()
    var groupModifiers: ArrayList<ProductGroupModifier> = arrayListOf()

    /** The catalogue price; with a discount, the price before it. */
    var productPrice: Double = 0.0
    /** Discount in percent of productPrice. */
    var discountValue: Double = 0.0
    var newDiscountPrice: Double? = null
    @JvmField
    var discount: Boolean = false
    var isDiscount: Boolean
        get() = discount
        set(value) {
            discount = value
        }
    var promotionId: String? = null
    /** Loyalty-program discount of the whole line, and its program. */
    var programDiscount: Double = 0.0
    var programId: String? = null

    var amount: Int = 0
    /** Stock left; infinite when the stock is not tracked. */
    var storageLeftovers: Double = Double.POSITIVE_INFINITY
    var check: Boolean = false
    var changeable: Boolean = true
    var wishCheck: Boolean = false
    var needAwardsCount: Int = 0
    var averageReviews: AverageReviews? = null

    /** The unit price to pay. */
    val price: Double
        get() = newDiscountPrice ?: if (discount && discountValue > 0) productPrice * (100 - discountValue) / 100 else productPrice

    val priceForQuantity: Double
        get() = price * amount - programDiscount

    constructor(p: Product) : this() {
        id = p.id
        name = p.name
        description = p.description
        photo = p.photo
        categoryId = p.categoryId
        categoryName = p.categoryName
        orderSort = p.orderSort
        visible = p.visible
        measureUnit = p.measureUnit
        modifiers = ArrayList(p.modifiers.map { ProductModifier(it.modifierId, it.name, it.amount) })
        groupModifiers = ArrayList(p.groupModifiers.map { ProductGroupModifier(it) })
        productPrice = p.productPrice
        discountValue = p.discountValue
        newDiscountPrice = p.newDiscountPrice
        discount = p.discount
        promotionId = p.promotionId
        programDiscount = p.programDiscount
        programId = p.programId
        amount = p.amount
        storageLeftovers = p.storageLeftovers
        check = p.check
        changeable = p.changeable
        wishCheck = p.wishCheck
        needAwardsCount = p.needAwardsCount
        averageReviews = p.averageReviews
    }

    fun hasModifications(): Boolean = modifiers.isNotEmpty() || groupModifiers.isNotEmpty()

    fun hasStorageLeftovers(): Boolean = storageLeftovers.isFinite()

    private fun chosenModifiers(): List<Pair<String, Int>> =
            (modifiers + groupModifiers.flatMap { it.modifiers }).filter { it.amount > 0 }.map { it.modifierId to it.amount }

    override fun equals(other: Any?): Boolean = other is Product && other.id == id && other.discount == discount &&
            other.promotionId == promotionId && other.programId == programId && other.chosenModifiers() == chosenModifiers()

    override fun hashCode(): Int = id.hashCode()
}

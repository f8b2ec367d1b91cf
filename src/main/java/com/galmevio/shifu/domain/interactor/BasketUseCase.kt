package com.galmevio.shifu.domain.interactor

import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.domain.model.shifu.Product
import java.math.BigDecimal
import java.math.RoundingMode

/** The database work of the basket. */
interface IDataBaseUseCase

/**
 * The basket: its lines in memory, each saved to the basket database. A product's amount is its
 * count in the basket; adding a product adds one unit, to its line if the basket has one.
 */
class BasketUseCase(private val dataBase: BasketDataBase) : IDataBaseUseCase {

    val productList: MutableList<Product> = ArrayList()

    /** Units in the basket. */
    val amount: Int get() = productList.sumOf { it.amount }

    val productsPrice: BigDecimal get() = sum(productList) { it.priceForQuantity }

    /** What is paid in money: products bought with awards are left out. */
    val totalSum: BigDecimal get() = sum(productList.filter { it.needAwardsCount == 0 }) { it.priceForQuantity }

    val productsPriceWithOutDiscount: BigDecimal get() = sum(productList) { it.productPrice * it.amount }

    private fun sum(products: List<Product>, price: (Product) -> Double) =
            BigDecimal.valueOf(products.sumOf(price)).setScale(2, RoundingMode.HALF_UP)

    fun addProduct(product: Product?, b: Boolean) {
        product ?: return
        val line = findSameProduct(product) ?: product.also { productList.add(it) }
        line.amount += 1
        dataBase.save(line)
    }

    fun findSameProduct(product: Product): Product? = productList.firstOrNull { it == product }

    /** Takes the first line equal to product out of the basket. */
    fun removeOnceProduct(product: Product?) {
        val line = productList.firstOrNull { it == product } ?: return
        remove(line)
    }

    /** Takes every line equal to product out of the basket. */
    fun removeProduct(product: Product?) {
        productList.filter { it == product }.forEach { remove(it) }
    }

    private fun remove(line: Product) {
        productList.remove(line)
        dataBase.delete(line)
        line.amount = 0
    }

    fun updateProductDB(product: Product) = dataBase.save(product)

    /** Empties the basket in memory; the database keeps its rows. */
    fun removeAllPurchases() {
        productList.forEach { it.amount = 0 }
        productList.clear()
    }

    /** Empties the basket, in memory and in the database. */
    fun clearBasketDB() {
        removeAllPurchases()
        dataBase.clear()
    }
}

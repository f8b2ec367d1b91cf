/*
 * Checks the basket use case against its database copy: adding a product merges it into an
 * existing line only when its modifiers match, and removals and clearing reach both the in-memory
 * list and the stored rows. A second test checks how the price totals treat discounts and products
 * that need awards. The basket comes from the shared Kodein container.
 */
package com.galmevio.shifu.domain

import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import com.github.salomonbrys.kodein.instance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasketUseCaseTest {
    private val basket: BasketUseCase = KodeinX.kodein.instance()

    /**
     * Builds the same roll each time, differing only in the ginger modifier's amount, so equal
     * arguments should merge and different ones split.
     */
    private fun roll(ginger: Int) = Product().apply {
        id = "philadelphia"; productPrice = 320.0
        modifiers = arrayListOf(ProductModifier("201", "Extra ginger", ginger))
    }

    @Test
    fun sameProductWithSameModifiersIsOneLineAndTheDatabaseKeepsIt() {
        basket.addProduct(roll(0), false)
        basket.addProduct(roll(0), false)
        basket.addProduct(roll(1), false)
        // Two roll(0) calls give one line of 2, and roll(1) differs in its modifier, so it starts
        // a second line of 1.
        assertEquals(listOf(2, 1), basket.productList.map { it.amount })
        val stored = KodeinX.kodein.instance<BasketDataBase>().productList
        assertEquals(listOf(2, 1), stored.map { it.count })
        assertEquals("201", stored[1].modifiers.single().modifierId)

        // The second line holds one item, so removing one removes its stored row and leaves a
        // single row.
        basket.removeOnceProduct(roll(1))
        assertEquals(1, KodeinX.kodein.instance<BasketDataBase>().productList.size)
        basket.clearBasketDB()
        assertTrue(basket.productList.isEmpty() && KodeinX.kodein.instance<BasketDataBase>().productList.isEmpty())
    }

    @Test
    fun totalsCountDiscountsAndLeaveOutAwardProducts() {
        basket.addProduct(roll(0), false)
        basket.addProduct(Product().apply { id = "california"; productPrice = 300.0; discountValue = 20.0; isDiscount = true }, false)
        basket.addProduct(Product().apply { id = "cola"; productPrice = 40.0; needAwardsCount = 3 }, false)
        // Totals print with two decimals. Without discounts the total is 320 + 300 + 40 = 660, and
        // 600 fits 320 plus 300 less its 20 discount, with the cola that needs awards left out.
        assertEquals("600.00", basket.productsPrice.toString())
        assertEquals("560.00", basket.totalSum.toString())
        assertEquals("660.00", basket.productsPriceWithOutDiscount.toString())
        // amount counts every item added, the cola included.
        assertEquals(3, basket.amount)
    }
}

package com.galmevio.shifu.data.entities

import com.galmevio.shifu.domain.model.shifu.Product

/** A node of the menu tree: its products and subcategories. */
class Category(val categoryId: String?, val categoryName: String?, val products: List<Product>?,
               subcategories: List<Category>? = emptyList()) {
    val subCategories: List<Category>? = subcategories
}

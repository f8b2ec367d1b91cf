package com.galmevio.shifu.domain.model.shifu

/** A catalogue category entry; order is its place in the menu (unlisted ones last). */
class Categories(val categoryId: String?, val categoryName: String?) {
    var order: Int = Int.MAX_VALUE
}

/** The category chosen in the menu. */
class SelectedCategories(val categoryId: String?, val categoryName: String?, val isSelected: Boolean)

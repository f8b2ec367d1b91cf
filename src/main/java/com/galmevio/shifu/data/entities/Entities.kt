package com.galmevio.shifu.data.entities

/** Where the menu list was scrolled to: item position and its offset. */
class LastScrollState(val position: Int, val offset: Int)

/** A loyalty level. */
class BonusLevel

/** The courier of an order. */
class CourierInfo

/** A restaurant table that can be reserved. */
class Table(val id: String = "", val name: String? = null)

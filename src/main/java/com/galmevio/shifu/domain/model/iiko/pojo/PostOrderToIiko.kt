package com.galmevio.shifu.domain.model.iiko.pojo

/** An order in the form the iiko API takes: the items, the customer and the loyalty conditions picked. */
class PostOrderToIiko(val organization: String?, val customer: Customer, val order: Order,
                      val applicableManualConditions: List<String>) {
    class Customer(val phone: String, val name: String?)
    class Order(val phone: String, val items: List<Item>)
    class Item(val id: String?, val name: String?, val amount: Int, val sum: Double)
    class Address
}

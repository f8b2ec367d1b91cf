package com.galmevio.shifu.domain.model.iiko.pojo

/** An order in the form the iiko API takes. */
class PostOrderToIiko {
    class Address
}

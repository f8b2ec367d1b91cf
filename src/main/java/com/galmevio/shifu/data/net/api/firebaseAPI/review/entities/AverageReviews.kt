package com.galmevio.shifu.data.net.api.firebaseAPI.review.entities

/** The average rating of a product. */
class AverageReviews {
    var rating: Double = 0.0
    var count: Int = 0
}

package com.galmevio.shifu.data.net.api.firebaseAPI.review

import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import io.reactivex.Single

interface IReviewApi {
    /** Product id to its average rating. */
    val averageReviews: Single<Map<String?, AverageReviews?>>
}

package com.galmevio.shifu.data.net.api.firebaseAPI.blacklist

import io.reactivex.Single

interface IBlackListApi {
    /** The message shown to a blocked user. */
    val text: Single<String>
    fun isUserInBlackList(phone: String): Single<Boolean>
}

package com.galmevio.shifu.data.repository.base

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.APIIikoInterface
import com.galmevio.shifu.data.repository.impl.IikoDataRepository
import com.galmevio.shifu.data.utils.UrlUtil
import com.galmevio.shifu.di.ApiFactory
import com.galmevio.shifu.di.KodeinX
import com.github.salomonbrys.kodein.instance
import io.reactivex.Single

/** Hands out the repository and the POS API that the loaded settings name. */
class DataRepositoryProducer {
    private val iikoRepository by lazy { IikoDataRepository() }
    private val iikoApi by lazy { KodeinX.kodein.instance<ApiFactory>().create("iiko", UrlUtil.IIKO_URL, APIIikoInterface::class.java) }

    /** The iiko repository for an iiko brand, else the default one. */
    fun getDataRepository(): Single<IDataRepository> = KodeinX.constants().firstOrError()
            .map { if (it.isIiko) iikoRepository else KodeinX.kodein.instance<IDataRepository>() }

    fun getIikoApi(): Single<APIIikoInterface> = Single.fromCallable { iikoApi }

    fun getIikoData(): Single<ApiSettings.IikoData> = KodeinX.constants().firstOrError()
            .map { it.settings?.apiSettings?.iikoData ?: throw IllegalStateException("No iiko settings") }
}

/*
 * Builds the app's dependency container as soon as the Application gets its base context and
 * stores it in KodeinX.kodein, where presenters, screens and ProductListSingleton.getInstance look
 * their parts up. Singleton bindings are created once, on first request. Provider bindings run
 * their block on every request, but the eight database interfaces and IDataBaseUseCase only hand
 * back an existing singleton. Once the container exists, the stored preference can switch the
 * whole app to night mode.
 */
package com.galmevio.shifu

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.net.api.apiIThinkers.iThinkersInterface.IThinkersAPI
import com.galmevio.shifu.data.net.api.firebaseAPI.FirebaseRealtimeApi
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseRestApi
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.IFirebaseAdminApi
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.IBlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.IReviewApi
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl.APIIikoObservers
import com.galmevio.shifu.data.net.api.pandaAPI.interfaces.IFirebasePanda
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.data.repository.base.DataRepositoryProducer
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.repository.impl.FirebaseDataRepository
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.data.utils.analytics.Analytic
import com.galmevio.shifu.di.ApiFactory
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.interactor.IDataBaseUseCase
import com.galmevio.shifu.epayments.monobank.MonobankInterface
import com.galmevio.shifu.epayments.tiptoppay.TipTopPay
import com.galmevio.shifu.presenter.impl.OrdersBasketPresenter
import com.galmevio.shifu.epayments.tiptoppay.TipTopPayInterface
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/** Fills the app's container with everything the screens and presenters ask for. */
open class App : Application() {

    /** Filled once attached: the test host makes the manifest's receivers (AlarmReceiver takes its parts when made) before onCreate. */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The container is assigned before anything reads it, including the night-mode check
        // below. Inside a block, instance() resolves by the parameter's type, so
        // PreferencesManager receives the Context bound on the next line, and the order of the
        // bindings does not matter.
        KodeinX.kodein = Kodein {
            bind<Context>() with instance(this@App)
            bind<IPreferencesManager>() with singleton { PreferencesManager(instance()) }
            bind<Constants>() with singleton { Constants(instance()) }
            // Each request builds a new Flowable over the loaded stream of the one Constants
            // object. LATEST keeps only the newest value for a subscriber that falls behind.
            bind<Flowable<Constants>>() with provider { instance<Constants>().loaded.toFlowable(BackpressureStrategy.LATEST) }
            bind<EventManager>() with singleton { EventManager() }
            bind<ProductListSingleton>() with singleton { ProductListSingleton() }
            bind<BasketDataBase>() with singleton { BasketDataBase(instance()) }
            bind<WishListDataBase>() with singleton { WishListDataBase(instance()) }
            bind<BasketUseCase>() with singleton { BasketUseCase(instance()) }
            // Resolves to the same BasketUseCase singleton, so code asking for either type shares
            // one object and its state.
            bind<IDataBaseUseCase>() with provider { instance<BasketUseCase>() }
            bind<TelegramLogger>() with singleton { TelegramLogger(instance(), instance()) }
            bind<Analytic>() with singleton { Analytic() }
            // getInstance() runs here, while the container is being built, unlike the singleton
            // blocks, which run lazily.
            bind<FirebaseMessaging>() with instance(FirebaseMessaging.getInstance())
            bind<ApiFactory>() with singleton { ApiFactory(instance()) }
            bind<FirebaseRealtimeApi>() with singleton {
                // One REST service for the database base URL backs the single FirebaseRealtimeApi
                // that all the interface bindings below return.
                FirebaseRealtimeApi(instance<ApiFactory>().create("db", DATABASE_URL, IFirebaseRestApi::class.java))
            }
            // A provider that returns the singleton, so every request for any of these eight
            // interfaces gets the same FirebaseRealtimeApi object.
            bind<IFirebaseSettings>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IFirebaseDataApi>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IFirebaseAdminApi>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IBlackListApi>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IReviewApi>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IAwardsApi>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IDatabaseDelivery>() with provider { instance<FirebaseRealtimeApi>() }
            bind<IFirebasePanda>() with provider { instance<FirebaseRealtimeApi>() }
            // Each request creates a fresh APIIikoObservers, so no two callers share one.
            bind<APIIikoObservers>() with provider { APIIikoObservers() }
            bind<IThinkersAPI>() with singleton { instance<ApiFactory>().create("ithinkers", ORDER_SERVER_URL, IThinkersAPI::class.java) }
            bind<IDataRepository>() with singleton { FirebaseDataRepository() }
            // Each request creates a new TipTopPay, unlike the singleton Monobank service below.
            bind<TipTopPayInterface>() with provider { TipTopPay() }
            bind<MonobankInterface>() with singleton { instance<ApiFactory>().create("monobank", "https://api.monobank.ua/", MonobankInterface::class.java) }
            bind<DataRepositoryProducer>() with singleton { DataRepositoryProducer() }
            bind<OrdersBasketPresenter>() with singleton { OrdersBasketPresenter() }
        }
        // This reads the preference through the container just assigned. It only ever sets night
        // mode on; when the flag is false, the default night mode is left as it was.
        if (KodeinX.kodein.instance<IPreferencesManager>().isDarkMode) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
    }

    /**
     * Retrofit requires a base URL to end with "/", so both constants keep their trailing slash.
     */
    private companion object {
        const val DATABASE_URL = "https://shifu-app.firebaseio.com/"
        const val ORDER_SERVER_URL = "https://orders.shifu-app.com/"
    }
}

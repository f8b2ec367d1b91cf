/*
 * Runs the splash screen's startup sequence and fills the shared catalogue state.
 * checkCurrentVersion checks a remote version record and, for a known user number, a blacklist
 * entry, then tells the view to block, prompt for an update, show an error or loadData.
 * getSettingsToProject stores the remote settings, picks the user's city and delivery terminal,
 * and starts getProducts. getProducts loads the user, menu, ratings and awards, fills
 * ProductListSingleton and Constants, and restores the saved basket and wish list. Every Rx
 * subscription is held in mDisposable, and results reach the UI only through the SplashLoading
 * view, so setView must be called before any loader.
 */
package com.galmevio.shifu.presenter.impl

import android.content.Intent
import androidx.collection.ArrayMap
import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.FirebaseMessaging
import com.galmevio.shifu.R
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.dbSQL.dbObject.Modifier
import com.galmevio.shifu.data.dbSQL.impl.BasketDataBase
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.entities.LastScrollState
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.IBlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.City
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.api.firebaseAPI.review.IReviewApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl.APIIikoObservers
import com.galmevio.shifu.data.net.api.pandaAPI.interfaces.IFirebasePanda
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.data.utils.AwardsUtil
import com.galmevio.shifu.data.utils.IdlingUtil
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.interactor.BasketUseCase
import com.galmevio.shifu.domain.interactor.IDataBaseUseCase
import com.galmevio.shifu.domain.model.shifu.Categories
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.SelectedCategories
import com.galmevio.shifu.domain.model.shifu.firebaseModel.CitiesAvailable
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.galmevio.shifu.domain.model.shifu.firebaseModel.UpdateControll
import com.galmevio.shifu.exceptions.blacklist.UserBlockedException
import com.galmevio.shifu.exceptions.constants.NoActiveDeliveryTerminal
import com.galmevio.shifu.notification.utils.PushNotificationUtil
import com.galmevio.shifu.presenter.base.BasePresenter
import com.galmevio.shifu.view.activity.impl.PushNotificationActivity
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import com.galmevio.shifu.view.event_manager.EventManager
import com.galmevio.shifu.view.event_manager.callback.EventGetProduct
import com.galmevio.shifu.view.fragment.impl.SplashLoading
import com.galmevio.shifu.view.utils.constants.Constants
import com.onesignal.OneSignal
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

/**
 * The constructor takes the data sources. The remaining dependencies are resolved from the KodeinX
 * container when the presenter is built, and they are open and protected so a subclass can replace
 * them.
 */
open class SplashLoadingPresenter(
        private val mDatabaseUseCase: IDataBaseUseCase,
        val mBasketUseCase: BasketUseCase,
        private val mApiIiko: APIIikoObservers,
        val preferencesManager: IPreferencesManager,
        private val mIDatabaseDelivery: IDatabaseDelivery,
        private val mIFirebasePanda: IFirebasePanda,
        private val mWishListDataBase: WishListDataBase,
        private val mBasketDataBase: BasketDataBase,
        private val mFirebaseSettings: IFirebaseSettings) : BasePresenter<SplashLoading> {

    /**
     * setUserCity sets this flag when the chosen city has no delivery terminal. While it is true,
     * getProducts returns at once. Nothing in this class sets it back to false.
     */
    var isErrorRequiredBlockApp = false

    /**
     * Every callback that touches the view reads this field, so running a loader before setView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mSplashLoading: SplashLoading
    protected open val reviewApi: IReviewApi = KodeinX.kodein.instance()
    protected open val awardsApi: IAwardsApi = KodeinX.kodein.instance()
    protected open val mConstants: Constants = KodeinX.kodein.instance()
    protected open val blackListApi: IBlackListApi = KodeinX.kodein.instance()
    protected open val mEventManager: EventManager = KodeinX.kodein.instance()
    protected open val telegramLogger: TelegramLogger = KodeinX.kodein.instance()
    protected open val mDataRepository: IDataRepository = KodeinX.kodein.instance()
    protected open val mProductListSingleton: ProductListSingleton = KodeinX.kodein.instance()
    protected open val mFirebaseMessaging: FirebaseMessaging = KodeinX.kodein.instance()
    /**
     * This holds all subscriptions. getProducts also registers its chain here under
     * PRODUCT_OBSERVABLE_ID, which lets it detect an existing product load.
     */
    private val mDisposable = RxCompositeDisposable()

    override fun setView(t: SplashLoading) {
        mSplashLoading = t
    }

    override fun unbindView() {
        mDisposable.dispose()
    }

    /**
     * PRODUCT_OBSERVABLE_ID is the key for the product-load subscription in mDisposable.
     * CATEGORY_IN_STOCK is the id of the synthetic in-stock category that getProductsSingle
     * builds.
     */
    private companion object {
        @Deprecated("")
        private const val PRODUCT_OBSERVABLE_ID = 1
        @Deprecated("")
        private const val CATEGORY_IN_STOCK = "1000"
    }

    /**
     * This makes sure a category is selected. If no category is selected, or the selected id is
     * missing from categoriesList, the first listed category becomes the selection. With an empty
     * categoriesList nothing changes. It reads the selection through
     * ProductListSingleton.getInstance() but reads the list through the injected instance.
     */
    private fun checkSelectedCategoryNotNull() {
        val selectedCategories = ProductListSingleton.getInstance().selectedCategories
        val count = mProductListSingleton.categoriesList
                .count { selectedCategories != null && it.categoryId == selectedCategories.categoryId }
        if (count == 0 && mProductListSingleton.categoriesList.size > 0) {
            val categoryId = mProductListSingleton.categoriesList[0].categoryId
            val categoryName = mProductListSingleton.categoriesList[0].categoryName
            ProductListSingleton.getInstance().setSelectedCategories(SelectedCategories(categoryId, categoryName, true))
        }
    }

    /**
     * getProductsSingle replaces this list at the start of every load and fills it with the
     * products that pass all visibility filters. checkInDatabase and the wish-list marking in
     * getProducts search it.
     */
    var mProductList: ArrayList<Product> = ArrayList()

    /**
     * This rebuilds the in-memory basket from the stored one. Purchases are cleared first, so each
     * stored row is added to an empty basket. A stored id that matches no loaded product is
     * skipped without notice.
     */
    protected open fun checkInDatabase() {
        mBasketUseCase.removeAllPurchases()
        val productList = mBasketDataBase.productList
        for (p in productList) {
            // The search list joins the visible products with promotions. Promotions are collected
            // before the visibility and hidden filters, so a promotional product can be restored
            // even when it is missing from mProductList.
            val arrayList = ArrayList(mProductList)
            arrayList.addAll(mProductListSingleton.promotionsList)
            val id = p.id
            val temp = findProduct(id, arrayList) ?: continue
            val item = convertItem(p, temp)
            addProductToBasket(item)
        }
    }

    /**
     * The scan runs in list order. Inside each product, its variants are checked before the
     * product itself, and a matching variant is returned at once. For example, if product "10" has
     * a variant "11", the id "11" returns the variant and the id "10" returns the parent. The
     * result is null when nothing matches.
     */
    protected open fun findProduct(id: String, products: ArrayList<Product>): Product? {
        var resultProduct: Product? = null
        for (t in products) {
            if (!t.productVariants.isNullOrEmpty()) {
                for (productVariant in t.productVariants) {
                    // A null entry in a non-empty variant list throws NullPointerException here.
                    if (productVariant!!.id == id) {
                        return productVariant
                    }
                }
            }
            if (t.id == id) {
                resultProduct = t
                break
            }
        }
        return resultProduct
    }

    /**
     * When the stored row has modifiers and blockModifiers is false, the result is built from
     * Product(p). All of its modifier amounts, including those inside groups, are set to zero, and
     * then the stored amounts are copied in. Otherwise the result is p itself, so the amount set
     * below lands on the catalogue product.
     */
    protected open fun convertItem(item: BasketDataBase.BasketItem, p: Product): Product {
        var result = p
        val modifiers: List<Modifier> = item.modifiers
        if (!modifiers.isEmpty()) {
            if (mConstants.blockModifiers) {
            } else {
                result = Product(p)
                for (modifier in result.modifiers) {
                    modifier.amount = 0
                }
                for (group in result.groupModifiers) {
                    // A group whose modifiers list is null throws NullPointerException.
                    for (modifier in group.modifiers!!) {
                        modifier.amount = 0
                    }
                }
                // A modifier with no groupId is matched by modifierId among the product's own
                // modifiers. A grouped modifier first finds the group whose modifierId equals the
                // stored groupId and then the modifier inside that group. Stored modifiers with no
                // match are ignored.
                for (modifier in item.modifiers) {
                    if (modifier.groupId == null) {
                        val mod = result.modifiers.firstOrNull { it.modifierId == modifier.modifierId }
                        mod?.amount = modifier.amount
                    } else {
                        val mod = result.groupModifiers.firstOrNull { it.modifierId == modifier.groupId }
                        val re = mod?.modifiers?.firstOrNull { it.modifierId == modifier.modifierId }
                        re?.amount = modifier.amount
                    }
                }
            }
        }

        // The amount is limited by stock. A count of 5 with storageLeftovers 3.6 gives 3.6 rounded
        // to 4, kept at or below 5, so 4. A count of 2 with leftovers 3.0 keeps 2. A stop-listed
        // product has leftovers 0.0, so it gets amount 0 and addProductToBasket skips it.
        result.amount = if (item.count > result.storageLeftovers) {
            result.storageLeftovers.roundToInt().coerceAtMost(item.count)
        } else item.count
        return result
    }

    /**
     * Only positive amounts are added. check is set when the product has no modifications or
     * modifiers are blocked. The amount is lowered by one before addProduct, so a restored amount
     * of 1 is handed over as 0. Listeners are notified once for each product added.
     */
    protected open fun addProductToBasket(product: Product) {
        if (product.amount > 0) {
            if (!product.hasModifications() || mConstants.blockModifiers) {
                product.check = true
            }
            product.amount -= 1
            mBasketUseCase.addProduct(product, false)
            EventManager.getInstance().notifyThatProductAdded()
        }
    }

    /**
     * Pairs are collected into a local map keyed by product id, and a repeated id keeps its last
     * description. The map is published to Constants only in doOnComplete, so an error leaves the
     * previous descriptionProducts in place.
     */
    fun getDescriptionsForProducts() {
        val hashMap = ArrayMap<String, String>()
        mDisposable.add(mIDatabaseDelivery.descriptionForProducts
                .doOnComplete { mConstants.descriptionProducts = hashMap }
                .subscribe({ descriptions ->
                    hashMap[descriptions.id] = descriptions.description
                }) { throwable ->
                    AppLogger.e(throwable)
                    AppLogger.toCrashlytics(throwable)
                })
    }

    /**
     * The blacklist check is built from nested Singles. If the user number is empty it yields
     * false without a lookup. If the user is not listed it yields false. If the user is listed it
     * fails with UserBlockedException.
     */
    fun checkCurrentVersion() {
        // This Single always ends in an error. The blocking text, or an empty text when fetching
        // it fails, is wrapped in UserBlockedException so the subscriber's error branch can show
        // it.
        val textSingle = blackListApi.text
                .onErrorReturn { "" }
                .flatMap { t: String? -> Single.error<String>(UserBlockedException(t!!)) }
        val blocked = blackListApi.isUserInBlackList(preferencesManager.userNumber)
                .flatMap { if (!it) Single.just(false) else textSingle }

        val tokenNotEmpty = Single.just(preferencesManager.userNumber.isNotEmpty())
                .flatMap { if (!it) Single.just(false) else blocked }

        // The 40-second timeout covers only the version request. The blacklist Single runs after
        // the version arrives, and its value is discarded; only its error matters.
        mDisposable.add(mFirebaseSettings.currentVersion()
                .timeout(40L, TimeUnit.SECONDS)
                .flatMap { firebaseControll -> tokenNotEmpty.map { firebaseControll } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ controll: UpdateControll ->
                    if (controll.blockApp) {
                        // The checks run in this order: blockApp, then a non-empty
                        // androidErrorMessage, then the version comparison. Each early return
                        // stops the checks that follow.
                        mSplashLoading.showAppBlockedView()
                        return@subscribe
                    }
                    if (!controll.androidErrorMessage.isNullOrEmpty()) {
                        mSplashLoading.showErrorMsg(controll.androidErrorMessage!!)
                        return@subscribe
                    }
                    try {
                        // The remote android field is compared, as a number, with the fixed value
                        // "1.3". A field of "1.4" shows the update prompt, while "1.3" or "1.2"
                        // goes on to loadData. A field that does not parse as a number lands in
                        // the NumberFormatException branch, which is logged and also goes on to
                        // loadData.
                        if ("1.3".toDouble() < controll.android!!.toDouble()) {
                            // This fixed store link is used when the remote record gives no update
                            // URL.
                            val androidUrl = controll.androidUpdateURL
                                    ?: "https://play.google.com/store/apps/details?id=com.example.app"
                            mSplashLoading.showAlertUpdateControl(androidUrl, controll.descriptionAndroid)
                        } else {
                            mSplashLoading.loadData()
                        }
                    } catch (e: NumberFormatException) {
                        AppLogger.toCrashlytics("Wrong android version field in firebase", e)
                        mSplashLoading.loadData()
                    }
                }, { throwable ->
                    when (throwable) {
                        is UserBlockedException -> mSplashLoading.showErrorMsg(throwable.msg)
                        else -> {
                            AppLogger.e(throwable)
                            AppLogger.toCrashlytics("Error loading version from firebase", throwable)

                            // Only a timeout of the version request stops startup with the error
                            // alert. Any other failure, including a failed blacklist lookup, is
                            // logged and startup goes on to loadData.
                            if (throwable is TimeoutException) mSplashLoading.showErrorAlert()
                            else mSplashLoading.loadData()
                        }
                    }
                }))
    }

    fun getSettingsToProject() {
        // Each remote stream is cut to its first item and to a 40-second timeout, and its result
        // is delivered on the main thread.
        val firebaseJsonData = mFirebaseSettings.settings()
                .firstOrError()
                .timeout(40L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
        val singleLanguages = mFirebaseSettings.languages()
                .firstOrError()
                .timeout(40L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
        // A null telegramLogFromInstance is stored as null. Languages are requested only after the
        // settings arrive, and a failure to load them is only logged. OneSignal is initialised
        // only when a non-empty app id is set.
        mDisposable.add(firebaseJsonData.subscribe({ response: Settings? ->
            preferencesManager.telegramLogFromInstance = response?.mainSettings?.telegramLogFromInstance
            if (response != null) {
                mConstants.settings = response
            }
            mDisposable.add(singleLanguages.subscribe({ s -> mConstants.languages = s!! }, { AppLogger.e(it) }))
            response?.mainSettings?.oneSignalId?.takeIf { it.isNotEmpty() }?.let { id ->
                OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
                OneSignal.initWithContext(mSplashLoading.requireContext().applicationContext)
                OneSignal.setAppId(id)
            }
            // Any NullPointerException from the required settings below is caught in this try and
            // turned into the error alert.
            try {
                var isCityMatch = false
                val citiesAvailables = ArrayList<CitiesAvailable?>()
                // The old city topic is dropped before setUserCity subscribes to the chosen one. A
                // null mConstants.city fails here, inside the try.
                mFirebaseMessaging.unsubscribeFromTopic("/topics/city_" + mConstants.city!!.id)

                // Each city is added to the availability list. Every city whose name equals the
                // stored name calls setUserCity, so two cities with the same name would both run
                // it, and the last one stays selected.
                response!!.city!!.forEach { city: City? ->
                    citiesAvailables.add(CitiesAvailable(city!!.name!!, city.orderAvailable, city.spot_id!!));
                    if (preferencesManager.userCityName == city.name) {
                        isCityMatch = true
                        setUserCity(city)
                    }
                }
                // When no city matches the stored name, the stored preferences are cleared and the
                // first city in the settings is used.
                if (!isCityMatch) {
                    preferencesManager.clearAll(mSplashLoading.requireActivity())
                    setUserCity(response.city!![0]!!)
                }
                when {
                    // getProducts is started whichever backend flag is set.
                    mConstants.isIiko -> getProducts()
                    mConstants.isFirebase -> getProducts()
                    mConstants.isFrontPad -> getProducts()
                    else -> getProducts()
                }
                Constants.getInstance().citiesAvailable = citiesAvailables
            } catch (e: NullPointerException) {
                AppLogger.e(e)
                AppLogger.toCrashlytics("Some important app settings are null", e)
                mSplashLoading.showErrorAlert()
            }
        }, { throwable: Throwable ->
            AppLogger.e(throwable)
            AppLogger.toCrashlytics("Error loading settings from firebase", throwable)
            telegramLogger.forceLog("Error loading app settings $throwable")
            mSplashLoading.showErrorAlert()
        }))
    }

    fun resetScrollState() {
        // This resets the saved menu scroll position to the origin.
        preferencesManager.menuScrollState = LastScrollState(0,0)
    }

    /**
     * The city topic subscription comes first and sits outside the try, so it runs even when the
     * terminal check below fails.
     */
    private fun setUserCity(city: City) {

        mFirebaseMessaging.subscribeToTopic("/topics/city_" + city.id)
        try {
            preferencesManager.userCityName = city.name!!
            // Brand type 3 chooses from firstDeliveryTerminals, and every other brand type chooses
            // from activeDeliveryTerminals. An empty list throws NoActiveDeliveryTerminal, which
            // is handled in the catch below.
            val deliveryTerminals = if (mConstants.brandType == 3) mConstants.firstDeliveryTerminals
            else mConstants.activeDeliveryTerminals
            if (deliveryTerminals.isEmpty()) {
                throw NoActiveDeliveryTerminal()
            }

            // A terminal is chosen only when there are two or more terminals and brandType is
            // positive. The saved terminal id is reused if it is still listed, otherwise the first
            // terminal is chosen. The brand topic moves from brandId to the chosen terminal's
            // parent brand. With a single terminal, the selection and the saved id are cleared.
            mConstants.showPointsOnProductsScreen = deliveryTerminals.size > 1 && mConstants.brandType > 0
            if (mConstants.showPointsOnProductsScreen) {
                mFirebaseMessaging.unsubscribeFromTopic("/topics/brand_" + mConstants.brandId)
                val id = preferencesManager.deliveryTerminalId
                var dt = deliveryTerminals.firstOrNull { it.uniqueId == id }
                if (dt == null) dt = deliveryTerminals.first()

                mConstants.selectedDeliveryTerminal = dt
                preferencesManager.deliveryTerminalId = dt.uniqueId

                mFirebaseMessaging.subscribeToTopic("/topics/brand_" + dt.parentBrand!!.id)

            } else {
                mConstants.selectedDeliveryTerminal = null
                preferencesManager.deliveryTerminalId = null
            }
        } catch (throwable: Throwable) {
            AppLogger.i("throwable")
            // NoActiveDeliveryTerminal sets the flag that blocks getProducts and shows the message
            // to the user. A NullPointerException shows the error alert. Any other throwable only
            // reaches the info log.
            when (throwable) {
                is NoActiveDeliveryTerminal -> {
                    AppLogger.i("throwable: NoActiveDeliveryTerminal")
                    isErrorRequiredBlockApp = true
                    mSplashLoading.showNoAvailableDeliveryTerminalMsg()
                }
                is NullPointerException -> {
                    AppLogger.e(throwable)
                    AppLogger.toCrashlytics("Some important city settings are null", throwable)
                    mSplashLoading.showErrorAlert()
                }
            }
        }

    }

    private fun getProducts() {
        // The method returns at once while mDisposable holds a subscription under this id, or
        // after setUserCity has set the blocking flag.
        if (mDisposable.contains(PRODUCT_OBSERVABLE_ID)) return
        if (isErrorRequiredBlockApp) return
        val token = preferencesManager.userNumber
        // The two awards requests and the order history are fetched only when awards are enabled
        // and the user number is non-empty. Each one falls back to an empty value on error, so
        // none of them can fail the zip.
        val userAwardObservable = if (mConstants.awardsEnable && token!!.isNotEmpty()) {
            awardsApi.info.onErrorReturn { AwardsInfo() }
        } else Single.just(AwardsInfo())
        val awardsInfoObservable = if (mConstants.awardsEnable && token!!.isNotEmpty()) {
            awardsApi.getUserAwardsInfo(token).onErrorReturn { UserAwardsInfo() }
        } else Single.just(UserAwardsInfo())
        val allOrdersObservable: Single<List<MyOrdersParentModel>> = if (mConstants.awardsEnable && token!!.isNotEmpty()) {
            mDataRepository.getMyOrders(token).onErrorReturn { listOf() }
        } else Single.just(listOf())
        // The zip waits for the menu chain and all three award sources. It passes the product list
        // through unchanged, and its award side effects run only when available awards are
        // present.
        val productsObservable = Single.zip(getProductsSingle(), userAwardObservable, awardsInfoObservable, allOrdersObservable,
                Function4<List<Product>, AwardsInfo, UserAwardsInfo, List<MyOrdersParentModel>, List<Product>> { t1, t2, t3, t4 ->
                    if (!t2.availableAwards.isNullOrEmpty() && mConstants.awardsEnable) {
                        // Medals are reported for a growing balance only. For example, 5 before
                        // and 8 after sends addReceivedMedals(3), while an equal or lower balance
                        // sends nothing. Both award writes run unobserved; a failure is only logged.
                        val oldBalance = t3.balance
                        // awardsInfo is set only here, so when awards are off, productsPrices
                        // stays absent and the price step below does nothing.
                        mConstants.awardsInfo = t2
                        mConstants.userAwardsInfo = AwardsUtil.calculateAwards(t2, t3, t4)
                        awardsApi.setUserAwardsInfo(token, mConstants.userAwardsInfo!!).subscribe({ }, { AppLogger.e(it) })
                        val i = (mConstants.userAwardsInfo?.balance ?: 0) - oldBalance
                        if (i > 0) {
                            awardsApi.addReceivedMedals(i).subscribe({ }, { AppLogger.e(it) })
                        }
                    }
                    t1
                })
        // The whole chain starts on the io scheduler. For a non-empty user number the profile is
        // fetched and stored. If that fails, the preferences and the stored basket are cleared,
        // and loading still continues.
        mDisposable.add(Single.just(token!!.isNotEmpty())
                .subscribeOn(Schedulers.io())
                .flatMap { yes -> if (yes) {
                    mDataRepository.getUser(token)
                            .map { preferencesManager.setUser(it); true }
                            .doOnError {
                                preferencesManager.clearAll(
                                        mSplashLoading.requireActivity()
                                )
                            }
                            .doOnError { mBasketUseCase.clearBasketDB() }
                            .onErrorReturn { true }
                } else Single.just(true)
                }
                .flatMap {
                    // productsObservable is subscribed only at this point, so its menu, rating and
                    // award requests start only after the user step has finished.
                    productsObservable
                }
                .doOnSuccess { checkSelectedCategoryNotNull() }
                .observeOn(Schedulers.io())
                .doOnSuccess { checkInDatabase() }
                .doOnSuccess { products ->
                    mConstants.awardsInfo?.productsPrices?.let { prices ->
                        products.forEach { product -> val needPrice = prices[product.id]
                            // The award price of each product is looked up by its id, and products
                            // without a price keep their current needAwardsCount.
                            needPrice?.let { product.needAwardsCount = it } }
                    }
                }
                .toObservable()
                .flatMap { Observable.fromIterable(mWishListDataBase.productList) }
                .doOnNext { id ->
                    val find = mProductList.firstOrNull { it.id == id }
                    find?.wishCheck = true
                }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // This runs on the main thread. A pending push product is opened once
                            // and then cleared, and a pending request for the push list starts
                            // PushNotificationActivity once, only when push notifications are
                            // enabled.
                            if (!mConstants.isOrderAvailable) mSplashLoading.showOrderNotAvailableMsg()
                            IdlingUtil.reset()
                            mSplashLoading.showProductList()
                            PushNotificationUtil.productId?.let { id ->
                                val product: Product? = EventGetProduct.getProduct(id)
                                if (product != null) {
                                    mEventManager.onItemClick(product)
                                }
                                PushNotificationUtil.productId = null
                            }
                            if (PushNotificationUtil.openPushNotificationList == true && mConstants.enablePushNotifications) {
                                PushNotificationUtil.openPushNotificationList = false
                                val context = mSplashLoading.context
                                mSplashLoading.startActivity(Intent(context, PushNotificationActivity::class.java))
                            }

                        }
                ) { throwable: Throwable ->
                    AppLogger.e(throwable)
                    // A failed product load is logged, sent to telegramLogger, and shown as the
                    // error alert.
                    AppLogger.toCrashlytics("Error loading products from server", throwable)
                    telegramLogger.forceLog(throwable.toString())
                    mSplashLoading.showErrorAlert()
                }, PRODUCT_OBSERVABLE_ID)
    }

    /**
     * The shared singleton collections are reset as soon as this method is called, which is while
     * getProducts builds its zip and before any request runs.
     */
    protected open fun getProductsSingle(): Single<List<Product>> {
        mProductList = ArrayList()
        mProductListSingleton.banners.clear()
        mProductListSingleton.defaultProducts.clear()
        mProductListSingleton.defaultProductsZero.clear()
        mProductListSingleton.sousProducts.clear()
        mProductListSingleton.productList = ArrayMap()
        mProductListSingleton.additionalProducts.clear()
        mProductListSingleton.promotionsList = ArrayList()
        mProductListSingleton.categories.clear()
        var products = ArrayList<Product>()
        var cats = ArrayList<Categories>()

        // The stored menu type is used if it is still offered, otherwise the first one. When no
        // menu types exist, selectedMenuType stays null and categories are not filtered by menu
        // type.
        var menuTypeId = preferencesManager.menuTypeId
        val menuTypes = mConstants.menuTypes
        var selectedMenuType: MenuType? = null
        if (!menuTypes.isNullOrEmpty()) {
            selectedMenuType = menuTypes.firstOrNull { it.id != null && it.id == menuTypeId }
            if (selectedMenuType == null) selectedMenuType = menuTypes[0]
        }

        val orderAgainProducts = ArrayList<Product>()
        // The order-history zip runs only when order-again is available and the user number is
        // non-empty. In every other case the plain menu request is used.
        val catObs = if (mConstants.orderAgainFunctions.isAvailable && preferencesManager.userNumber.isNotEmpty()) {
            Single.zip(mDataRepository.getMenu(), mDataRepository.getMyOrders(preferencesManager.userNumber), { menu, history ->
                for (model in history) {
                    for (product in model.productList!!) {
                        // History is walked in order, taking at most productCount distinct ids.
                        // Ids that are excluded or not found in the menu are skipped, and the
                        // catalogue's own products are listed a second time, last, under "order again".
                        if (orderAgainProducts.size < mConstants.orderAgainFunctions.productCount) {
                            if (!orderAgainProducts.any { it.id == product!!.id }) {
                                orderAgainProducts += findProductInMenu(menu, product!!.id) ?: continue
                            }
                        } else break
                    }
                }
                return@zip menu
            })
        } else mDataRepository.getMenu()

        // Top-level categories are stored in the singleton. Products are flattened from all
        // nesting levels, and when loadRating is set, average ratings are added by product id. A
        // rating failure becomes an empty map, so ratings cannot fail the menu.
        val finalProductsObservable = catObs
                .subscribeOn(Schedulers.io())
                .doOnSuccess { menuData: List<Category> -> mProductListSingleton.categories.addAll(menuData) }
                .map { menuData: List<Category> -> getProductsFromCategories(menuData) }
                .toObservable()
                .zipWith(if (mConstants.loadRating) reviewApi.averageReviews.onErrorReturn { java.util.HashMap() }.toObservable()
                else Observable.just(java.util.HashMap()), BiFunction { t1: List<Product>, t2: Map<String?, AverageReviews?> ->
                    t1.forEach { product ->
                        t2[product.id]?.let { product.averageReviews = it }
                    }
                    t1
                })
        // allProducts is also cleared at call time, before the stream refills it below.
        mProductListSingleton.allProducts.clear()

        return finalProductsObservable
                .flatMap {
                    Observable.fromIterable(it)
                }
                .filter { product ->
                    // ищем баннера и отправляем в главный
                    val bannersCategory = mConstants.bannersCategoryId
                    // A product in the banner category is added to banners and dropped from the
                    // stream, because add returns true. With no banner category set, every product
                    // passes.
                    if (bannersCategory.isNullOrEmpty() || bannersCategory != product!!.categoryId) true
                    else !mProductListSingleton.banners.add(product)
                }
                .doOnNext { product ->
                    mProductListSingleton.allProducts.add(product!!)
                    //добавляем в список обязательных продуктов
                    if (mConstants.defaultProducts.contains(product!!.id)) {
                        // Default and promotion lists are filled before the visibility, gift and
                        // hidden filters, so an invisible or hidden product can still appear in
                        // them.
                        mProductListSingleton.defaultProducts.add(product!!)
                    }
                    if (mConstants.defaultProductsZero.contains(product!!.id)) {
                        mProductListSingleton.defaultProductsZero.add(product!!)
                    }
                }

                //добавить акционных товаров
                .doOnNext { product ->
                    if (!mConstants.promotionsProductCategoryIds.isNullOrEmpty() && product!!.categoryId == mConstants.promotionsProductCategoryIds)
                        if (!mProductListSingleton.promotionsList.contains(product)) {
                            mProductListSingleton.promotionsList.add(product)
                        }
                }
                .filter { product -> product!!.visible }
                .filter { product ->
                    //добавляем подарочный товар
                    if (product!!.id == mConstants.giftProductId) {
                        // The gift product is stored in the singleton and removed from the visible
                        // stream.
                        mProductListSingleton.giftProduct = product
                    }
                    mConstants.giftProductId != product.id

                }
                .filter { product -> !mConstants.hiddenCategories.contains(product!!.categoryId) }
                .filter { product -> !mConstants.hiddenProducts.contains(product!!.id) }
                .doOnNext { product: Product ->
                    mProductList.add(product)
                    // Only products that pass every filter reach mProductList, products and the
                    // category map.
                    products.add(product)
                    if (mConstants.additionalProducts.contains(product.id)) {
                        mProductListSingleton.additionalProducts.add(product)
                    }
                    if (product.isDiscount && !mProductListSingleton.promotionsList.contains(product)) {
                        mProductListSingleton.promotionsList.add(product)
                    }
                    if (product.categoryId != null) {
                        // A product with a category id but a null category name throws
                        // NullPointerException here.
                        checkCategory(product, cats, product.categoryId!!, product.categoryName!!)
                        run {
                            // Добавим товар категорию В наличии
                            if (mConstants.isStorageLeftoversEnabled && product.hasStorageLeftovers()
                                    && product.storageLeftovers > 0
                                    && !mConstants.hiddenCategories.contains(CATEGORY_IN_STOCK)) {
                                // The synthetic in-stock category takes only products with
                                // tracked, positive leftovers, and only when storage leftovers are
                                // enabled and that category is not hidden.
                                checkCategory(product, cats, CATEGORY_IN_STOCK, "В наличии")
                            }
                        }
                    }
                }
                .doOnNext { product: Product ->
                    if (mConstants.stopList.contains(product.id)) {
                        // The stop list is applied after the in-stock check. A stop-listed product
                        // that has stock therefore stays in the in-stock category, but its
                        // leftovers become 0.0 before the basket restore.
                        product.storageLeftovers = 0.0
                    }
                }
                .toList()
                .doOnSuccess {
                    // Сортировка категорий по порядку
                    mProductListSingleton.modifireList = products
                    // Order-again products are added only if the final product list contains them,
                    // compared with Product equality. They go under the "orderAgain" id after all
                    // real categories.
                    orderAgainProducts.filter { it in products }.forEach { checkCategory(it, cats, "orderAgain", mSplashLoading.getString(R.string.order_again_category)) }
                    // categoryList receives every category. categoriesList receives only the
                    // categories of the selected menu type, sorted.
                    mProductListSingleton.categoryList = cats
                    cats = ArrayList(cats.filter { selectedMenuType == null || selectedMenuType!!.categoriesIds!!.contains(it.categoryId!!) })
                    // A category's order is its index in categoriesOrder. With the order
                    // ["b","a"], category b gets 0 and a gets 1. Categories missing from
                    // categoriesOrder keep their default order, and the sort is stable, so ties
                    // keep the order in which they were added.
                    for ((i, categoryId) in mConstants.categoriesOrder!!.withIndex()) {
                        val tempCat = cats.firstOrNull { it.categoryId == categoryId }
                        tempCat?.order = i
                    }
                    cats.sortWith { o1: Categories, o2: Categories -> o1.order.compareTo(o2.order) }
                    mProductListSingleton.categoriesList = cats
                }
    }

    /**
     * Products are collected depth-first, with each category's own products before those of its
     * subcategories. A null products or subCategories list throws NullPointerException.
     */
    private fun getProductsFromCategories(menuData: List<Category>): List<Product> {
        val products = ArrayList<Product>()
        for (category in menuData) {
            products.addAll(category.products!!)
            if (category.subCategories!!.isNotEmpty()) {
                products.addAll(getProductsFromCategories(category.subCategories!!))
            }
        }
        return products
    }

    private fun isValidProduct(product: Product): Boolean {
        // A product is rejected for order-again when its id or its category is on the order-again
        // exclusion lists.
        return !mConstants.orderAgainFunctions.exclusionProducts.contains(product.id)
                && !mConstants.orderAgainFunctions.exclusionCategories.contains(product.categoryId)
    }

    /**
     * Unlike getProductsFromCategories, the search covers only top-level categories and their
     * direct subcategories. It returns the first valid match, so an excluded product yields null
     * even when it exists.
     */
    private fun findProductInMenu(menu: List<Category>, productId: String?): Product? {
        for (category in menu) {
            var temp: Product? = category.products!!.firstOrNull { it.id == productId && isValidProduct(it) }
            if (temp != null) return temp
            for (subCategory in category.subCategories!!) {
                temp = subCategory.products!!.firstOrNull { it.id == productId && isValidProduct(it) }
                if (temp != null) return temp
            }
        }
        return null
    }

    /**
     * The first product seen for a categoryId creates its map entry and appends one Categories
     * row. Later products are only added to that entry. So products p1 and p2 in category "7" give
     * one row and the list [p1, p2]. A category equal to customCategory also becomes the selected
     * category when it is first seen.
     */
    private fun checkCategory(product: Product, list: ArrayList<Categories>, categoryId: String, name: String) {
        if (!mProductListSingleton.productList.containsKey(categoryId)) {
            if(mConstants.customCategory == categoryId ){
                val selectedCategory = SelectedCategories( categoryId, name,true)
                mProductListSingleton.setSelectedCategories(selectedCategory)
            }
            mProductListSingleton.productList[categoryId] = arrayListOf(product)
            list.add(Categories(categoryId, name))
        } else {
            val productList: ArrayList<Product>? = mProductListSingleton.productList[categoryId]
            productList?.add(product)
        }
    }

}

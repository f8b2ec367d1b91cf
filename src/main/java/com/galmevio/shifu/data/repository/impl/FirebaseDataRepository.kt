/*
 * Turns Firebase product and category records into the app's product list, menu tree and order
 * history, and builds the order payload from the posterAPI entities. Reads zip the current
 * Constants with the product and category lists, and groupProducts does the mapping: it keeps
 * products visible at the current spot, picks texts by phone language, reads spot prices and
 * attaches modifiers. It also refills the categoriesDrawable map held in Constants as a side
 * effect. getMenu nests the mapped products under a category tree, and getMyOrders matches a
 * user's history against them to price past orders. createResponsePostOrder copies customer,
 * address, payment, modifier and promotion data into a ResponsePostOrder.
 */
package com.galmevio.shifu.data.repository.impl

import android.content.Context

import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.entities.BonusLevel
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.entities.CourierInfo
import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.data.net.api.apiIThinkers.iThinkersInterface.IThinkersAPI
import com.galmevio.shifu.data.net.api.apiIThinkers.responses.UserHistory
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.IFirebaseAdminApi
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseCategory
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseProduct
import com.galmevio.shifu.data.net.api.posterAPI.entities.ClientAddress
import com.galmevio.shifu.data.net.api.posterAPI.entities.order.Modification
import com.galmevio.shifu.data.net.api.posterAPI.responses.InvolvedProduct
import com.galmevio.shifu.data.net.api.posterAPI.responses.Payment
import com.galmevio.shifu.data.net.api.posterAPI.responses.Promotion
import com.galmevio.shifu.data.net.api.posterAPI.responses.ResponsePostOrder
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.Address
import com.galmevio.shifu.domain.model.shifu.MeasureUnit
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductGroupModifier
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.extensions.TranslationExtensions.getTranslationOrNull
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import com.galmevio.shifu.view.utils.constants.Constants

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Every dependency is looked up from the Kodein container when an instance is constructed. The
 * protected open properties and open methods let a subclass replace a source or change how menus,
 * statuses and order payloads are built.
 */
open class FirebaseDataRepository : IDataRepository {

    /**
     * The constants stream is what the zips read, while mConstants is a separate lookup read
     * directly for the brand id, order flags and promo gifts.
     */
    protected open val constants: Flowable<Constants> = KodeinX.kodein.instance()
    protected open val mConstants: Constants = KodeinX.kodein.instance()
    protected open val preferencesManager: IPreferencesManager = KodeinX.kodein.instance()
    protected open val firebaseAdminApi: IFirebaseAdminApi = KodeinX.kodein.instance()
    protected open val mFirebaseDataApi: IFirebaseDataApi = KodeinX.kodein.instance()
    protected open val mIThinkersAPI: IThinkersAPI = KodeinX.kodein.instance()
    protected open val mContext: Context = KodeinX.kodein.instance()
    /**
     * No time zone is set, so deliveryTime is formatted in the device's default zone and carries
     * no zone marker.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Zip pairs one Constants item with one product list and one category list, so the result
     * emits once per full set. groupProducts maps that set to a list, which is then flattened into
     * single products delivered on the main thread. The brand id comes from mConstants, while the
     * mapping uses the Constants item from the stream.
     */
    override fun getProducts(): Observable<Product> {
        return Flowable.zip(
            constants,
            firebaseAdminApi.getProducts(mConstants.brandId ?: "").toFlowable(),
            firebaseAdminApi.getCategories(mConstants.brandId ?: "").toFlowable(),
            Function3<Constants, List<FirebaseProduct>, List<FirebaseCategory>, List<Product>> { t1, t2, t3 ->
                groupProducts(
                    t1,
                    t2,
                    t3
                )
            }
        )
            .toObservable()
            .flatMap { Observable.fromIterable(it) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both Firebase calls are subscribed on the io scheduler, and only the first Constants item is
     * taken so the zip can finish as a Single.
     */
    override fun getMenu(): Single<List<Category>> {
        val products = firebaseAdminApi.getProducts(mConstants.brandId).subscribeOn(Schedulers.io())
        val categories =
            firebaseAdminApi.getCategories(mConstants.brandId).subscribeOn(Schedulers.io())
        return Single.zip(
            constants.firstOrError(),
            products,
            categories,
            Function3<Constants, List<FirebaseProduct>, List<FirebaseCategory>, List<Category>> { t1, t2, t3 ->
                convertMenu(t1, t2, t3)
            }
        )
    }

    /**
     * Roots are the categories with a null or empty parent id. A category whose parent id matches
     * no category is never reached, so its products do not appear in the menu.
     */
    protected open fun convertMenu(
        constants: Constants,
        productList: List<FirebaseProduct>,
        categoryList: List<FirebaseCategory>
    ): List<Category> =
        groupProducts(constants, productList, categoryList).let { products ->
            categoryList
                .filter { it.parentCategoryId.isNullOrEmpty() }
                .map { parentCategory ->
                    return@map convertCategory(products, categoryList, parentCategory)
                }
        }

    /**
     * Recurses down the tree: each level takes the products whose categoryId equals its own and
     * the categories naming it as parent. Because each category names one parent, the walk from a
     * root cannot revisit a node. A missing translation shows "Name not found".
     */
    private fun convertCategory(
        products: List<Product>,
        categoryList: List<FirebaseCategory>,
        parentCategory: FirebaseCategory
    ): Category = Category(
        categoryId = parentCategory.categoryId,
        categoryName = parentCategory.name.getTranslationOrNull() ?: "Name not found",
        products = products
            .filter { it.categoryId == parentCategory.categoryId },
        subcategories = categoryList
            .filter { it.parentCategoryId == parentCategory.categoryId }
            .map { category -> convertCategory(products, categoryList, category) }
    )


    override fun isUserExists(login: String): Single<Boolean> = firebaseAdminApi.isUserExists(login)

    override fun getUser(login: String): Single<User> = firebaseAdminApi.getUser(login)

    override fun refillUserBalance(
        user: User,
        balance: Double
    ): Single<Boolean> = TODO("Not yet implemented")

    override fun getStreets(cityId: String): Single<List<String>> =
        Single.just(mutableListOf<String>())

    override fun createUser(user: User, city: String): Single<Boolean> =
        firebaseAdminApi.addUser(user, city)

    override fun createReservation(
        pointId: String,
        tableId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long,
        user: User,
        comment: String
    ): Single<Boolean> = TODO("not implemented")

    /**
     * Update reuses addUser, so the result for an existing login depends on how addUser treats it.
     */
    override fun updateUser(user: User, city: String): Single<Boolean> = createUser(user, city)

    override fun getLoyaltyLevelsForUser(
        login: String
    ): Single<List<BonusLevel>> = TODO("not implemented")

    override fun isAddressAvailable(user: User, address: Address): Single<Boolean> =
        TODO("Not yet implemented")

    /**
     * The payload is built locally and returned as is; nothing is sent from here.
     */
    override fun createOrderForReserveServer(postOrderData: PostOrderData): Single<Any> {
        return Single.just(createResponsePostOrder(postOrderData))
    }

    override fun getAvailableTables(
        pointId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long
    ): Single<List<Table>> = TODO("not implemented")

    /**
     * The response is made locally: success is true, the id is the current time in milliseconds,
     * and the money and order data are echoed back.
     */
    override fun postOrder(postOrderData: PostOrderData): Single<PostOrderResponse> {
        return Single.just(
            PostOrderResponse(
                true,
                System.currentTimeMillis().toString(),
                postOrderData.money,
                postOrderData
            )
        )
    }

    /**
     * The product list comes from getProducts collected into a Single, and the history request
     * runs on the io scheduler. Zip waits for both before convertHistory matches history lines to
     * products.
     */
    override fun getMyOrders(login: String): Single<List<MyOrdersParentModel>> {
        val products = getProducts().toList()
        val history = mIThinkersAPI.getUserHistory(
            mContext.packageName,
            login
        ).subscribeOn(Schedulers.io())
        return Single.zip(
            products,
            history,
            BiFunction<List<Product>, List<UserHistory>, List<MyOrdersParentModel>> { t1, t2 ->
                convertHistory(t1, t2)
            }
        )
    }

    /**
     * Reads the phone's language code in lower case, for example "en", as the first choice for
     * names, with the Constants default language as the fallback.
     */
    open fun groupProducts(
        constants: Constants,
        productsList: List<FirebaseProduct>,
        categoriesList: List<FirebaseCategory>
    ): List<Product> {
        val currentLang = Locale.getDefault().language.toLowerCase()
        val defaultLanguage = constants.defaultLanguage

        AppLogger.log("Phone language : $currentLang")
        AppLogger.log("Default language : $defaultLanguage")

        // Clearing first keeps icons of removed categories from lingering. If two categories share
        // an id, the later one's icon wins.
        constants.categoriesDrawable.clear()

        categoriesList.forEach {
            constants.categoriesDrawable[it.categoryId] = it.icon
        }

        var products = productsList.toMutableList()

        // Only products with a spot entry for the current spot marked visible as "1" are kept. A
        // product with no spots, or no entry for this spot, is dropped.
        ArrayList(products.filter {
            it.spots?.find { it.spotId == constants.currentSpotId }?.visible == "1"
        }).let { products = it }

        // The closing filter keeps only products whose categoryName is non-null. A matched
        // category always sets a non-null name.
        return products.map { product ->
            Product().apply {

                id = product.productId
                photo = product.photo
                categoryId = product.categoryId

                // A missing order falls back to Int.MAX_VALUE, so it compares above any order that
                // is set.
                orderSort = product.order ?: Int.MAX_VALUE

                // Example: with names {"en": "Tea", "de": "Tee"}, phone language "fr" and default
                // "de", the result is "Tee". With neither key present, the first entry is used. An
                // empty map gives "".
                name = product.name.let { name ->
                    name[currentLang] ?: name[defaultLanguage]
                    ?: (if (name.isNotEmpty()) name.values.elementAt(0) else "")
                }

                description = arrayListOf<String>().also { list ->
                    product.description?.get(currentLang)?.let { list.add(it) }

                    // Unlike the name, the description does not try the default language. It falls
                    // back straight to the first entry, and stays empty if there are no entries.
                    if (list.isEmpty() && product.description != null && product.description!!.isNotEmpty()) {
                        list.add(product.description!!.values.elementAt(0))
                    }
                }

                // prices are stored in hundredths; an old price marks a discount
                product.spots?.find { it.spotId == constants.currentSpotId }.apply {

                    // Spot price 8000 becomes productPrice 80.0. A missing spot or price gives
                    // 0.0.
                    productPrice = (this?.price?.toDouble() ?: 0.0) / 100

                    // With price 8000 and oldPrice 10000, discountValue is 100 - 8000 * 100 /
                    // 10000 = 20, isDiscount becomes true, and productPrice is set from the old
                    // price, 100.0. An oldPrice that does not parse leaves the product
                    // undiscounted.
                    this?.oldPrice?.toDoubleOrNull()?.let {
                        discountValue = 100 - (this?.price?.toDouble() ?: 0.0) * 100 / it
                        isDiscount = true
                        productPrice = it / 100
                    }
                }

                categoriesList.firstOrNull { it.categoryId == product.categoryId }
                    ?.let { category ->

                        categoryName = category.name.let { name ->
                            name[currentLang] ?: name[defaultLanguage]
                            ?: (if (name.isNotEmpty()) name.values.elementAt(0) else "")
                        }

                        // A category hidden at this spot clears the product's categoryId, so the
                        // menu tree does not list it, but it stays in the product list. A category
                        // with no entry for the spot leaves the id unchanged.
                        category.spots?.find { it.spotId == constants.currentSpotId }?.let {
                            if (it.visible != "1") {
                                categoryId = null
                            }
                        }
                    }

                // Modifier groups and base modifiers are only set when Firebase has them.
                // Otherwise they keep whatever Product() starts with.
                product.groupModifications?.let { modifications ->

                    groupModifiers = ArrayList(
                        modifications.map {
                            ProductGroupModifier(
                                multigroup = it,
                                currentLanguage = currentLang,
                                defaultLanguage = defaultLanguage ?: ""
                            )
                        }
                    )
                }

                product.baseModifications?.let { modifications ->

                    modifiers = ArrayList(
                        modifications.map {
                            ProductModifier(
                                modifier = it,
                                currentLanguage = currentLang,
                                defaultLanguage = defaultLanguage ?: ""
                            )
                        }
                    )
                }
            }
        }.filter { it.categoryName != null }
    }

    open fun convertHistory(
        products: List<Product>,
        history: List<UserHistory>
    ): List<MyOrdersParentModel> {
        // Builds one MyOrdersParentModel per history entry, in history order.
        return history.map {
            val orderData = it.orderData
            val productList = arrayListOf<Product>().apply {
                orderData.data.products?.forEach { involvedProduct ->
                    products.firstOrNull { it.id == involvedProduct.productId }
                        ?.let { product ->
                            Product(product).apply {
                                // The count is written onto a copy of the matched product, so
                                // each order keeps its own. Ordered ids with no matching product
                                // are skipped.
                                amount = involvedProduct.count
                            }.let { add(it) }
                        }
                }
            }

            // The 'Z' is matched as a literal and the time is read in UTC. A string in any other
            // shape makes parse throw.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(orderData.createdAt)?.time ?: 0L

            // Price and status are set in the first apply and the product list in the second. The
            // order has no effect, since neither step reads the other's fields.
            return@map MyOrdersParentModel().apply {
                this.orderId = orderData.orderId.toString()
                this.date = date
                // Example: two lines, one priced 50.0 with amount 2 and one by gram priced 40.0
                // with amount 250, sum to 100.0 + 100.0 = 200.0.
                price = productList.sumByDouble { getProductPrice(it) }
                status = convertStatus(it.status)
            }.apply {
                this.productList = productList
            }
        }
    }

    /**
     * For gram-measured products the amount is divided by 100: price 40.0 with amount 250 gives
     * 100.0. Other units multiply directly: price 50.0 with amount 2 gives 100.0.
     */
    private fun getProductPrice(product: Product) = if (product.measureUnit == MeasureUnit.GRAM) {
        product.price.times(product.amount).div(100)
    } else {
        product.price.times(product.amount)
    }

    /**
     * Every history entry gets "NONE" here. Subclasses override this to map real statuses.
     */
    protected open fun convertStatus(status: String) = "NONE"

    /**
     * Fills a ResponsePostOrder step by step. Local vals named products and comment shadow the
     * receiver's properties of the same name, so assignments to the payload use the property names
     * directly and the local lists only drive promotions.
     */
    protected open fun createResponsePostOrder(postOrderData: PostOrderData): ResponsePostOrder {
        val postOrder = ResponsePostOrder().apply {

            // The spot comes from the chosen terminal first, then the delivery zone's terminal,
            // then the city.
            spotId = postOrderData.deliveryTerminal?.id
                ?: postOrderData.deliveryZone?.terminalForDelivery ?: postOrderData.city

            firstName = postOrderData.user.firstName
            lastName = postOrderData.user.surname

            phone = postOrderData.user.phone

            comment = postOrderData.comment

            // Delivery orders get service mode "3", all other orders "2".
            serviceMode = if (postOrderData.isDelivery) "3" else "2"

            deliveryTime = dateFormat.format(postOrderData.date)

            // The address is sent only when the flag is on, the order is a delivery and an address
            // is present. Otherwise clientAddress is left untouched.
            if (mConstants.isPosterAddressToOrder && postOrderData.isDelivery) {
                postOrderData.address?.let {
                    val addresses = listOf(it.city, it.street, it.home)

                    val notes = ArrayList<String>().apply {
                        it.entrance?.let { add("${mContext.getString(R.string.entrance)}: $it") }
                        it.floor?.let { add("${mContext.getString(R.string.floor)}: $it") }
                        it.apartment?.let {
                            add(
                                "${mContext.getString(R.string.number_apartment)}: $it"
                            )
                        }
                    }

                    // List toString gives "[Kyiv, Main, 5]", and dropping the brackets leaves
                    // "Kyiv, Main, 5". Null parts are removed first, so there are no empty slots.
                    // The notes use the same trick with localized labels.
                    val address = addresses.filterNotNull().toString().drop(1).dropLast(1)

                    val comment = notes.toString().drop(1).dropLast(1)

                    // Inside this block isDelivery is already true, so additionalString is always
                    // built. A null zone prints as "null" through the template.
                    val additionalString = if (postOrderData.isDelivery) {
                        "${postOrderData.deliveryZone?.name}, ${postOrderData.payMethod.name} (${postOrderData.payState})"
                    } else null

                    this.clientAddress =
                        ClientAddress(
                            address = address,
                            comment = comment,
                            additionalString = additionalString
                        )
                }
            }

            // A paid order adds a payment unless posterOrderPayStateZero is set. The sum is scaled
            // by 100, so 12.5 becomes 1250.0.
            if (postOrderData.payState && !mConstants.posterOrderPayStateZero)
                payment =
                    Payment(
                        type = 1,
                        sum = postOrderData.money.times(100),
                        currency = postOrderData.currency
                    )

            // Each ordered product becomes one posterAPI product carrying its id, its modifiers
            // and its count as a string.
            products =
                postOrderData.products.map {
                    com.galmevio.shifu.data.net.api.posterAPI.responses.Product().apply {
                        productId = it.id

                        it.groupModifiers.forEach { modifier ->
                            // this group is sent as a single modificator, the others as modifications
                            if ("g2457" == modifier.modifierId) {
                                modificatorId =
                                    modifier.modifiers.firstOrNull { it.amount > 0 }?.modifierId
                            } else {
                                // The modification list is created on demand and reset to null if
                                // a group adds nothing. A list filled by an earlier group keeps
                                // its entries.
                                if (modification == null) {
                                    modification = arrayListOf()
                                }
                                (modifier.modifiers.filter { it.amount > 0 }).forEach {
                                    modification.add(
                                        Modification().apply {
                                            // Modifier ids must be numeric strings, since toInt
                                            // throws NumberFormatException otherwise.
                                            this.id = it.modifierId.toInt()
                                            this.amount = it.amount
                                        }
                                    )
                                }
                                if (modification.isEmpty()) {
                                    modification = null
                                }
                            }
                        }

                        count = it.amount.toString()
                    }
                }

            val promotions = arrayListOf<Promotion>()

            val products = arrayListOf<Product>()

            // When promo gifts exist, the gift products replace the order's products in the first
            // promotion pass. Otherwise the first pass sees exactly the ordered products.
            if (mConstants.promoCodeGifts.isNotEmpty()) {

                mConstants.promoCodeGifts.values.forEach { (gift, giftProducts) ->
                    products.addAll(giftProducts)
                }
            } else {
                products.addAll(postOrderData.products)
            }

            // A discounted product with a positive discount or a new discount price gets a
            // promotion under its own promotionId. Any other product falls back to the order-level
            // discountPercent when that is non-empty.
            products.forEach {
                if (
                    it.isDiscount &&
                    (it.discountValue > 0 || it.newDiscountPrice != null)
                ) {
                    addPromotions(promotions, it, it.promotionId.toString())
                } else if (!postOrderData.discountPercent.isNullOrEmpty()) {
                    addPromotions(promotions, it, postOrderData.discountPercent.toString())
                }
            }

            // Ordered products that the pass above already covered are not added twice.
            postOrderData.products.filterNot { it in products }.forEach {
                if (
                    it.isDiscount &&
                    (it.discountValue > 0 || it.newDiscountPrice != null)
                ) {
                    addPromotions(promotions, it, it.promotionId.toString())
                } else if (postOrderData.discountPercent != null) {
                    addPromotions(promotions, it, postOrderData.discountPercent.toString())
                }
            }
            // Both passes append to the same list, so the payload gets one promotion per
            // qualifying product, in pass order.
            promotion = promotions
        }

        return postOrder;
    }

    /**
     * Each call adds a separate Promotion with a single involved product, so several promotions
     * can share the same id.
     */
    private fun addPromotions(
        promotions: ArrayList<Promotion>,
        it: Product,
        id: String
    ) {
        val product = InvolvedProduct.from(it)
        Promotion().apply {
            this.id = id
            this.involvedProducts = arrayListOf(product)
        }.also { promotions.add(it) }
    }

    override fun isFirstOrderCreated(phone: String): Single<Boolean> =
        mFirebaseDataApi.isFirstOrderCreated(phone)

    override fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean> =
        mFirebaseDataApi.setFirstOrderCreated(phone, isOrderCreated)

    override fun getCourierInfoById(courierId: String): Single<CourierInfo> =
        TODO("Not yet implemented")

    override fun deleteAccount(user: User): Single<Boolean> {
        return Single.just(true)
    }
}

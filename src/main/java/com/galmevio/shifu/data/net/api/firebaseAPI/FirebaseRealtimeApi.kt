/*
 * Serves every database-backed interface from one Retrofit service, mapping each method to a path
 * of the JSON tree. read decodes the value at a path with Gson and fails when nothing is there.
 * exists and flag reduce a value to a Boolean, and write replaces a node with PUT. Network and
 * HTTP failures reach callers as Single errors. settings and languages are one-shot reads wrapped
 * as Observables, so each emits a single value and completes.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI

import com.galmevio.shifu.data.net.api.firebaseAPI.admin.IFirebaseAdminApi
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseCategory
import com.galmevio.shifu.data.net.api.firebaseAPI.admin.entities.FirebaseProduct
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.IAwardsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.AwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.awards.entities.UserAwardsInfo
import com.galmevio.shifu.data.net.api.firebaseAPI.blacklist.IBlackListApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.IReviewApi
import com.galmevio.shifu.data.net.api.firebaseAPI.review.entities.AverageReviews
import com.galmevio.shifu.data.net.api.pandaAPI.interfaces.IFirebasePanda
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.domain.model.shifu.firebaseModel.Settings
import com.galmevio.shifu.domain.model.shifu.firebaseModel.UpdateControll
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** The realtime database's REST interface: a JSON tree read and written as "<path>.json". */
interface IFirebaseRestApi {
    /**
     * encoded = true keeps the slashes of a multi-segment path such as "awards/users/<login>"
     * unescaped, so it addresses a nested node.
     */
    @GET("{path}.json")
    fun get(@Path("path", encoded = true) path: String): Single<JsonElement>

    @PUT("{path}.json")
    fun put(@Path("path", encoded = true) path: String, @Body value: Any): Single<JsonElement>

    /** Adds the value under a new key. */
    @POST("{path}.json")
    fun push(@Path("path", encoded = true) path: String, @Body value: Any): Single<JsonElement>
}

/** Every API whose data lives in the realtime database, each at its path of the tree. */
class FirebaseRealtimeApi(private val rest: IFirebaseRestApi) : IFirebaseSettings, IFirebaseDataApi, IFirebaseAdminApi,
        IBlackListApi, IReviewApi, IAwardsApi, IDatabaseDelivery, IFirebasePanda {

    /**
     * Parsed values come out as JsonNull when the database has nothing at a path, which read turns
     * into an error.
     */
    private val gson = Gson()

    /** The value at path; a missing one is an error. */
    private inline fun <reified T> read(path: String): Single<T> = rest.get(path).map {
        // The reified TypeToken keeps the full generic type, such as List<FirebaseProduct>, which
        // erasure would lose. A missing node decodes to null, and this turns it into a
        // NoSuchElementException error.
        gson.fromJson<T>(it, object : TypeToken<T>() {}.type) ?: throw NoSuchElementException("Nothing at $path")
    }

    /**
     * Any stored value counts as existing, even false or an empty string; only a missing node
     * gives false.
     */
    private fun exists(path: String): Single<Boolean> = rest.get(path).map { !it.isJsonNull }

    /**
     * Only a JSON primitive that reads as true counts. A boolean true or the string "true" gives
     * true, while the number 1, an object or a missing node gives false.
     */
    private fun flag(path: String): Single<Boolean> = rest.get(path).map { it.isJsonPrimitive && it.asBoolean }

    /**
     * PUT replaces the whole node at the path. A failure arrives as an error, never as false.
     */
    private fun write(path: String, value: Any): Single<Boolean> = rest.put(path, value).map { true }

    override fun currentVersion(): Single<UpdateControll> = read("appVersion")
    /**
     * The value is read once and the stream completes, so later changes in the database are not
     * pushed.
     */
    override fun settings(): Observable<Settings> = read<Settings>("settings").toObservable()
    override fun languages(): Observable<List<String>> = read<List<String>>("languages").toObservable()

    override fun isFirstOrderCreated(phone: String) = flag("firstOrders/$phone")
    override fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean) = write("firstOrders/$phone", isOrderCreated)
    override fun isPromoCodeAlreadyUsed(userNumber: String, promoCode: String) = flag("promoCodesUsed/$promoCode/$userNumber")
    override fun disablePromoCodeForUser(userPhone: String, promoId: String) = write("promoCodesUsed/$promoId/$userPhone", true)

    /**
     * A null brandId is written into the path as "null".
     */
    override fun getProducts(brandId: String?): Single<List<FirebaseProduct>> = read("products/$brandId")
    override fun getCategories(brandId: String?): Single<List<FirebaseCategory>> = read("categories/$brandId")
    override fun isUserExists(login: String) = exists("users/$login")
    override fun getUser(login: String): Single<User> = read("users/$login")
    /**
     * The user's JSON gets an extra city property and replaces the whole node keyed by the user's
     * phone.
     */
    override fun addUser(user: User, city: String) =
            write("users/${user.phone}", gson.toJsonTree(user).asJsonObject.apply { addProperty("city", city) })

    override val text: Single<String> get() = read("blacklist/text")
    override fun isUserInBlackList(phone: String) = flag("blacklist/users/$phone")

    override val averageReviews: Single<Map<String?, AverageReviews?>> get() = read("reviews")

    override val info: Single<AwardsInfo> get() = read("awards/info")
    override fun getUserAwardsInfo(login: String): Single<UserAwardsInfo> = read("awards/users/$login")
    override fun setUserAwardsInfo(login: String, info: UserAwardsInfo) = write("awards/users/$login", info)
    /**
     * POST stores the count under a newly generated key, so each call adds a new entry instead of
     * overwriting one.
     */
    override fun addReceivedMedals(count: Int): Single<Boolean> = rest.push("awards/receivedMedals", count).map { true }

    /**
     * Emits each stored description in turn. An empty list completes without emitting, and a
     * missing node is an error.
     */
    override val descriptionForProducts: Observable<IDatabaseDelivery.ProductDescription>
        get() = read<List<IDatabaseDelivery.ProductDescription>>("delivery/descriptions").flattenAsObservable { it }
    override fun getOrder(orderId: String, countDays: String): Single<IDatabaseDelivery.DeliveryOrder> =
            read("delivery/orders/$countDays/$orderId")
}

/*
 * Presents the shopping basket and runs its business rules: totals, discounts, promo codes, a
 * packaging item, loyalty discounts and the checkout gate. setView binds the fragment, registers
 * on the EventBus and subscribes to the constants stream. Each constants emission replaces
 * mConstants, prunes hidden products and reapplies the branch gift. Most user actions end in
 * onProductsChanged, which drops loyalty-service items, keeps the packaging item in step with the
 * basket, then fires the added and total-changed events. Those events come back through
 * onAdditionalProductSelected to refresh the sums shown. unbindView disposes the subscriptions and
 * unregisters from the bus.
 */
package com.galmevio.shifu.presenter.impl;

import android.os.Build;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.core.util.Predicate;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.Singleton.ProductListSingleton;
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.SystemDiscount;
import com.galmevio.shifu.data.net.api.iikoAPI.entities.CalculateCheckInResponse;
import com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.APIIikoInterface;
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.data.repository.base.DataRepositoryProducer;
import com.galmevio.shifu.data.repository.impl.IikoDataRepository;
import com.galmevio.shifu.data.utils.AppLogger;
import com.galmevio.shifu.data.utils.UrlUtil;
import com.galmevio.shifu.data.utils.analytics.Analytic;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.domain.interactor.BasketUseCase;
import com.galmevio.shifu.domain.model.shifu.PostOrderData;
import com.galmevio.shifu.domain.model.shifu.Product;
import com.galmevio.shifu.presenter.base.BasePresenter;
import com.galmevio.shifu.view.activity.base.BaseActivity;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.activity.impl.RegistrationActivity;
import com.galmevio.shifu.view.event_manager.EventManager;
import com.galmevio.shifu.view.event_manager.callback.EventPositiveButtonClick;
import com.galmevio.shifu.view.event_manager.callback.EventTotalSumHasChanged;
import com.galmevio.shifu.view.fragment.impl.OrdersBasketFragment;
import com.galmevio.shifu.view.utils.TextHelper;
import com.galmevio.shifu.view.utils.constants.Constants;
import com.galmevio.shifu.view.utils.constants.PaymentMethods;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersBasketPresenter implements BasePresenter<OrdersBasketFragment> {

    /**
     * Every collaborator is resolved from the Kodein container when the presenter is constructed.
     * mConstants is only the starting value, because each emission of mConstantsFlowable in
     * setView replaces it.
     */
    Constants mConstants = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
    EventManager mEventManager = KodeinX.kodein.Instance(TypesKt.TT(EventManager.class), null);
    BasketUseCase basketUseCase = KodeinX.kodein.Instance(TypesKt.TT(BasketUseCase.class), null);
    protected Analytic mAnalytic = KodeinX.kodein.Instance(TypesKt.TT(Analytic.class), null);
    IFirebaseDataApi firebaseDataApi = KodeinX.kodein.Instance(TypesKt.TT(IFirebaseDataApi.class), null);
    Flowable<Constants> mConstantsFlowable = KodeinX.INSTANCE.constants();
    IPreferencesManager mPreferencesManager = KodeinX.kodein.Instance(TypesKt.TT(IPreferencesManager.class), null);
    ProductListSingleton mProductListSingleton = KodeinX.kodein.Instance(TypesKt.TT(ProductListSingleton.class), null);
    protected DataRepositoryProducer mRepositoryProducer = KodeinX.kodein.Instance(TypesKt.TT(DataRepositoryProducer.class), null);

    /**
     * Filled only on API 24 and above, from onProductsChanged, using postValue so it can be set
     * from any thread.
     */
    protected final MutableLiveData<List<Product>> mProductsLiveData = new MutableLiveData<>();

    /**
     * Holds the constants subscription and every network and promo-code chain, so that unbindView
     * can dispose them together.
     */
    private final RxCompositeDisposable mDisposable = new RxCompositeDisposable();

    /**
     * Set once the upsell of additional products has been shown, so checkout shows it at most once
     * per binding. setView and unbindView reset it to false.
     */
    protected boolean mAdditionalClose;

    /**
     * Snapshot copy of the product being edited, taken in onBtnChangeClick and read back in
     * onProductChanged.
     */
    private Product mChooseProduct;

    private OrdersBasketFragment ordersBasketFragment;
    /**
     * The last code sent for checking and whether it was activated. The promo-input helpers pass
     * both to EventManager on every state change.
     */
    private String mCurrentPromoCode;
    private boolean mIsPromoCodeActivated;

    private static String mapPrice(BigDecimal price) {
        return TextHelper.getInstance().formatBigDecimalToString(price);
    }

    public OrdersBasketPresenter() {
    }

    public IPreferencesManager getPreferencesManager() {
        return mPreferencesManager;
    }

    public List<Product> getPurchases() {
        return basketUseCase.getProductList();
    }

    /**
     * Items whose getNeedAwardsCount is not zero are left out. Every sum below is built from this
     * list, so such items never affect prices or discounts.
     */
    protected List<Product> getProductsForPriceCounting() {
        return Observable.fromIterable(getPurchases())
                .filter(product -> product.getNeedAwardsCount() == 0)
                .toList().blockingGet();
    }

    /**
     * Candidates are the given products that are not already in the basket, matched with
     * List.contains and therefore Product.equals. Checkout uses an empty result to skip the upsell
     * step.
     */
    public List<Product> getAdditionalProducts(List<Product> mProductsList) {
        Random r = new Random();
        int slot = 0;
        List<Product> blueBoxList = new ArrayList<Product>();
        for (int i = 0; i < mProductsList.size(); i++) {
            if (!getPurchases().contains(mProductsList.get(i))) {
                blueBoxList.add(mProductsList.get(i));
            }
        }
        List<Product> picked = new ArrayList<Product>();
        // Picks up to 4 distinct random products that are not in the basket. A repeated draw
        // decrements slot, so that attempt is retried. Once slot reaches the candidate count no
        // more draws happen, so with 2 candidates the result has at most 2 items.
        while (slot < 4) {
            if (slot < blueBoxList.size()) {
                int ranNum = r.nextInt(blueBoxList.size());
                if (!picked.contains(blueBoxList.get(ranNum))) {
                    picked.add(blueBoxList.get(ranNum));
                } else {
                    slot--;
                }
            }
            slot++;
        }
        return picked;
    }

    /**
     * The formatted total goes to the fragment. getTotalSum below returns the raw BigDecimal text
     * instead.
     */
    private String calculateTotalSum() {
        return mapPrice(basketUseCase.getTotalSum());
    }

    public String getProductsPrice() {
        return mapPrice(basketUseCase.getProductsPrice());
    }

    public BasketUseCase getBasketUseCase() {
        return basketUseCase;
    }

    public String getTotalSum() {
        return basketUseCase.getTotalSum().toString();
    }


    /**
     * Converts the BigDecimal through its string form, so very precise totals lose digits beyond
     * double precision.
     */
    public Double getTotalSumDouble() {
        return Double.parseDouble(String.valueOf(basketUseCase.getTotalSum()));
    }


    /**
     * Products whose ids are in the default-zero list keep their check flag. All others are
     * unchecked before the basket is emptied in memory and then in the database.
     */
    public void clearBasket() {
        for (int i = 0; i < getPurchases().size(); i++) {

            if (!mConstants.getDefaultProductsZero().contains(getPurchases().get(i).getId())) {
                getPurchases().get(i).setCheck(false);
            }
        }
        basketUseCase.removeAllPurchases();
        basketUseCase.clearBasketDB();

        // On an empty basket no item needs packaging and none is present, so this call only
        // refreshes the gift UI and fires the change events.
        onProductsChanged();
    }

    /**
     * Fired through EventManager.notifyTotalSumHasChanged, which is called after nearly every
     * basket change. The null check covers an event that arrives before setView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdditionalProductSelected(EventTotalSumHasChanged eventTotalSumHasChanged) {
        if (ordersBasketFragment != null) {
            ordersBasketFragment.setTotalSum(calculateTotalSum());
            ordersBasketFragment.setProductsSum(getProductsPrice());
        }
    }

    /**
     * A confirm click in a dialog records the basket as the fragment to return to, then opens
     * registration. requireNonNull throws if the fragment is no longer attached to an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventListening(EventPositiveButtonClick eventPositiveButtonClick) {
        MainActivity.FirstFragmentIdHolder.setFirstFragmentId(MainActivity.BASKET_FRAGMENT_ID);
        ((BaseActivity) Objects.requireNonNull(ordersBasketFragment.getActivity())).runActivity(RegistrationActivity.class, false);
    }

    @Override
    public void setView(OrdersBasketFragment ordersBasketFragment) {
        this.ordersBasketFragment = ordersBasketFragment;
        mAdditionalClose = false;
        // The check keeps repeated setView calls from registering twice, which EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // Each constants emission runs the whole block. It updates the gift views, then removes
        // products hidden by id or category, unless listed as untouchable, from the basket and
        // from every catalog category.
        mDisposable.add(mConstantsFlowable
                .subscribe(constants -> {
                    mConstants = constants;

                    checkCurrentGift();

                    // The loop works on a copy, so the live basket list is changed only in one
                    // removeAll call after the scan.
                    List<Product> purchases = new ArrayList<>(basketUseCase.getProductList());
                    List<Product> toRemove = new ArrayList<>();
                    for (Product product : purchases) {

                        if (mConstants.getHiddenProducts().contains(product.getId()) ||
                                mConstants.getHiddenCategories().contains(product.getCategoryId())) {

                            if (!mConstants.getUntouchableProducts().contains(product.getId())) {

                                toRemove.add(product);
                            }

                        }
                    }

                    basketUseCase.getProductList().removeAll(toRemove);

                    // Catalog categories lose the same products, and below API 24 categories left
                    // empty stay in the map because removeIf is unavailable.
                    for (Map.Entry<String, ArrayList<Product>> entry : mProductListSingleton.getProductList().entrySet()) {

                        entry.getValue().removeAll(toRemove);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mProductListSingleton.getProductList().entrySet().removeIf(entry -> entry.getValue().isEmpty());
                    }

                    // The basket is recalculated only when something was removed, which avoids an
                    // extra round of change events on an unchanged basket.
                    if (!toRemove.isEmpty()) {

                        onProductsChanged();
                    }
                    // A stored branch gift id is run through the promo-code flow on every
                    // emission, so its gift is checked again against the fresh constants.
                    if(!mPreferencesManager.getBranchGiftId().isEmpty()) {
                        onBtnApplyPromoCodeClick(mPreferencesManager.getBranchGiftId());
                    }
                }, e -> Log.e("RxJavaError", "Ошибка в потоке обработки продуктов", e)));

        mAnalytic.logBasketOpened();
    }

    @Override
    public void unbindView() {
        // mAdditionalClose is reset so the upsell can appear again after the next setView.
        mAdditionalClose = false;
        mDisposable.dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the order body with the repository's createOrderNew, sent with false, and posts it to
     * the iiko calculate endpoint with the given token. The repository is cast to
     * IikoDataRepository, so another repository type fails with ClassCastException inside the
     * Single.
     */
    protected Single<CalculateCheckInResponse> createCalculateCheckIn(String token,
                                                                      PostOrderData postOrderData) {

        return mRepositoryProducer.getDataRepository()
                .map(repository -> ((IikoDataRepository) repository))
                .flatMap(repository -> mRepositoryProducer.getIikoApi()
                .flatMap(api -> api.calculateCheckIn(
                        UrlUtil.Companion.iikoPostCalculateCheckIn(token),
                        repository.createOrderNew(postOrderData, false))));
    }

    /**
     * Asks the loyalty service which basket lines the chosen discount covers, using a cash
     * delivery order priced at the current getSum and stamped with the current time. The matching
     * lines are then split into discounted copies.
     */
    public void onDiscountSelected(SystemDiscount discount) {
        List<Product> purchases = getPurchases();

        PostOrderData postOrderData = new PostOrderData();

        postOrderData.user = mPreferencesManager.getUser();
        postOrderData.payMethod = PaymentMethods.CASH;
        postOrderData.setMoney(getSum());
        postOrderData.setDelivery(true);
        postOrderData.setDate(System.currentTimeMillis());
        postOrderData.setProducts(purchases);
        postOrderData.setConditionsIds(new ArrayList<String>() {{
            add(discount.getId());
        }});

        // hideProgress is called on both the success and the error path, so the spinner never
        // stays on after the request ends.
        ordersBasketFragment.showProgress();
        Single<APIIikoInterface> iikoApi = mRepositoryProducer.getIikoApi()
                .subscribeOn(Schedulers.io());
        Single<ApiSettings.IikoData> iikoDataSingle = mRepositoryProducer.getIikoData()
                .subscribeOn(Schedulers.io());
        // The API client and the stored credentials load in parallel on io. A token is requested
        // with those credentials, the check-in is calculated, and results are handled on the main
        // thread.
        mDisposable.add(Single.zip(iikoApi, iikoDataSingle, Pair::new)
                .flatMap(pair -> pair.first.getToken(UrlUtil.Companion.iikoGetTokenUrl(pair.second.getUserId(), pair.second.getPassword())))
                .subscribeOn(Schedulers.io())
                .flatMap(token -> createCalculateCheckIn(token, postOrderData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(calculateCheckInResponse -> {
                    List<Product> productsToAdd = new ArrayList<>();
                    List<Product> productsToRemove = new ArrayList<>();
                    for (CalculateCheckInResponse.ProgramResult programResult : calculateCheckInResponse.getLoyatyResult().getProgramResults()) {
                        for (CalculateCheckInResponse.Discount resultDiscount : programResult.getDiscounts()) {
                            for (Product product : purchases) {
                                // A line matches when its id equals the discount's order item id
                                // and the discount sum equals the line's full price for its
                                // quantity. Lines that already carry a program discount are
                                // skipped, so one line is not discounted twice.
                                if (product.getId().equals(resultDiscount.getOrderItemId()) &&
                                        product.getPriceForQuantity() == resultDiscount.getDiscountSum() &&
                                        product.getProgramDiscount() == 0.0) {
                                    // Example: a line of 3 with a discount amount of 1 stays with
                                    // amount 2. A line whose amount equals the discount amount is
                                    // removed whole.
                                    if (product.getAmount() == resultDiscount.getAmount()) {
                                        productsToRemove.add(product);
                                    } else {
                                        product.setAmount(product.getAmount() - resultDiscount.getAmount());
                                    }
                                    // The copy holds the discount sum and the selected discount's
                                    // id. Because getProgramDiscount is then above zero,
                                    // onProductsChanged removes it on the next basket change.
                                    Product newProduct = new Product(product);
                                    newProduct.setAmount(resultDiscount.getAmount() - 1);
                                    newProduct.setDiscount(true);
                                    newProduct.setProgramDiscount(resultDiscount.getDiscountSum());
                                    newProduct.setProgramId(discount.getId());
                                    productsToAdd.add(newProduct);

                                }
                            }
                        }
                    }
                    // Removals and additions run after the loops, so the purchases list is not
                    // changed while it is being iterated.
                    for (Product product : productsToRemove) {
                        purchases.remove(product);
                    }
                    for (Product product : productsToAdd) {
                        basketUseCase.addProduct(product, false);
                    }
                    mEventManager.notifyThatProductAdded();
                    mEventManager.notifyTotalSumHasChanged();
                    ordersBasketFragment.hideProgress();
                    AppLogger.asJson(calculateCheckInResponse);
                }, throwable -> {
                    AppLogger.e(throwable);
                    ordersBasketFragment.hideProgress();
                }));
        AppLogger.asJson(discount);
    }

    public boolean isAdditionalClose() {
        return mAdditionalClose;
    }

    /**
     * The checks run in order and the first failure wins: empty basket, orders switched off, total
     * below the order limit, negative total, gift minimum, one-time upsell, then login. Only the
     * last step opens ordering.
     */
    public void onBtnCheckoutClick() {
        if (basketUseCase.getAmount() == 0) {

            ordersBasketFragment.showBasketIsEmptyMsg();

        } else if (!mConstants.isOrderAvailable()) {

            ordersBasketFragment.showOrderUnavailableMsg();

        } else if (getSum() < mConstants.getOrderLimit()) {

            ordersBasketFragment.showAlertMinSum(String.valueOf(mConstants.getOrderLimit()));

        } else if (getSum() < 0) {

            ordersBasketFragment.showAlertMinSum(String.valueOf(0));

        } else {
            // The first-order gift takes priority over a promo-code gift, the same choice
            // getGiftDiscountForProducts makes.
            Gift gift;
            if(mConstants.getFirstOrderGift()!=null)  {
                gift = mConstants.getFirstOrderGift();
            }else {
                gift = mConstants.getPromoCodeGift();
            }
            // The gift minimum is checked against the sum of discountable products, or against the
            // discounted order total when the gift counts promotional products. Example: a gift
            // limit of 1000 with 900 of discountable items shows the minimum-sum message.
            double amountOrderLimit = getDiscountableProductsSum();
            if(gift != null && gift.getUsePromotionalProductsInOrderLimit()) {
                amountOrderLimit = getSumWithDiscount();
            }
            if( gift != null && amountOrderLimit< gift.getOrderLimit()){
                ordersBasketFragment.showMinSumWithBonusesMsg(gift.getOrderLimit());
            } else if (!mAdditionalClose && getAdditionalProducts(mProductListSingleton.getAdditionalProducts()).size() != 0) {
                mAdditionalClose = true;
                ordersBasketFragment.showAdditionalProducts();
            } else {
                // An empty stored user number means no logged-in user, so the auth dialog comes
                // first.
                if (mPreferencesManager.getUserNumber().isEmpty()) {
                    ordersBasketFragment.showAuthDialog();
                } else {
                    ordersBasketFragment.openOrderingFragment();
                }
            }
        }
    }

    /**
     * A copy is stored, so the amount recorded here is not changed by edits made in the modifier
     * chooser.
     */
    public void onBtnChangeClick(final Product product) {
        mChooseProduct = new Product(product);
        ordersBasketFragment.showModifierChooser(product);
    }

    /**
     * After a modifier change the snapshot's amount is subtracted from the basket entry that
     * findSameProduct matches to the snapshot. Nothing happens when no entry matches.
     */
    public void onProductChanged() {
        Product product = basketUseCase.findSameProduct(mChooseProduct);
        if (product != null) {
            // Example: a basket amount of 3 and a snapshot amount of 1 give 2, and the entry is
            // updated in the database. A snapshot of 3 gives 0, which unchecks the entry and
            // removes it once.
            int newAmount = product.getAmount() - mChooseProduct.getAmount();
            if (newAmount <= 0) {
                product.setCheck(false);
                product.setAmount(0);
                basketUseCase.removeOnceProduct(product);
                mEventManager.notifyTotalSumHasChanged();
                mEventManager.notifyThatProductAdded();
            } else {
                product.setAmount(newAmount);
                basketUseCase.updateProductDB(product);
                mEventManager.notifyTotalSumHasChanged();
                mEventManager.notifyThatProductAdded();
            }
            onProductsChanged();
        }
    }


    /**
     * The code is rejected when the local check finds it invalid, or when Firebase reports it used
     * for this user number and the found gift is one-time. Any error in the chain is shown as an
     * invalid code as well.
     */
    public void onBtnApplyPromoCodeClick(String giftId) {
        mCurrentPromoCode = giftId;

        showPromoProgress();
        mDisposable.add(isPromoCodeInvalid(giftId)
                .subscribeOn(Schedulers.io())
                .flatMap(isPromoInvalid -> isPromoCodeAlreadyUsed(giftId)
                        .map(isPromoUsedAlready ->
                                        (isPromoUsedAlready && searchPromoCode(giftId).isUseOneTime())
                                                || isPromoInvalid
                        ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isAlreadyUsed -> {
                    hidePromoProgress();
                    if (isAlreadyUsed) {
                        showInvalidPromCodeError();
                    } else {
                        changePromoCode(giftId);
                    }
                }, throwable -> {
                    hidePromoProgress();
                    showInvalidPromCodeError();
                }));
    }

    /**
     * The parameter holds a gift id. Gifts that cannot be combined with another promo are cleared
     * first, so applying a code replaces the current one.
     */
    private void changePromoCode(String status) {
        deleteCurrentPromoCodeGift();

        for (Map.Entry<String, Gift> entry : mConstants.getPromoCodes().entrySet()) {
            if (status.equals(entry.getValue().getId())) {

                // Type 1 is a product gift whose parameter is a catalog product id. That product
                // is locked against changes and added to the basket once. Other types only set the
                // gift, which getGiftDiscountForProducts then reads.
                if (entry.getValue().getType() == 1) {

                    for (Product product : mProductListSingleton.getAllProducts()) {
                        if (entry.getValue().getParameter().equals(product.getId())) {

                            product.setChangeable(false);
                            mConstants.setPromoCodeGift(entry.getValue());
                            ordersBasketFragment.showGift(entry.getValue());
                            ordersBasketFragment.showShareGiftMsg(entry.getValue(), product);
                            // contains uses Product.equals, so a gift product already in the
                            // basket is not added a second time.
                            if (!basketUseCase.getProductList().contains(product)) {
                                basketUseCase.addProduct(product, false);
                            }

                            mEventManager.notifyThatProductAdded();
                            mEventManager.notifyTotalSumHasChanged();

                            notifyThanPromoCodeActivated();
                            return;
                        }
                    }
                    // Reached only when no catalog product has the gift's parameter id. The user
                    // sees an invalid-code error and the case is reported to Crashlytics.
                    showInvalidPromCodeError();
                    AppLogger.toCrashlytics(new IllegalArgumentException("Unknown gift product"));
                } else {

                    mConstants.setPromoCodeGift(entry.getValue());
                    Log.e("TAG","DFSF");
                    ordersBasketFragment.showGift(entry.getValue());
                    ordersBasketFragment.showShareGiftMsg(entry.getValue(), null);
                    mEventManager.notifyTotalSumHasChanged();

                    notifyThanPromoCodeActivated();
                    break;
                }
            }
        }
    }

    /**
     * The code input is shown again only for a logged-in user when promo codes exist, the same
     * condition checkCurrentGift uses.
     */
    public void onBtnDeletePromoCodeGiftClick() {
        clearInputPromoCode();
        deleteCurrentPromoCodeGift();
        if (!mPreferencesManager.getUserNumber().isEmpty() &&
                (!mConstants.getPromoCodes().isEmpty())) {
            showPromoCodeInput();
        }
    }

    /**
     * Promo-code and first-order gifts that allow combining with other promos are left in place.
     * After any deletion the basket is redrawn and the totals are recalculated.
     */
    private void deleteCurrentPromoCodeGift() {
        if (mConstants.getPromoCodeGift() != null && !mConstants.getPromoCodeGift().getAllowUseWithOtherPromo()) {
            deleteGift(mConstants.getPromoCodeGift());
        }
        if (mConstants.getFirstOrderGift() != null && !mConstants.getFirstOrderGift().getAllowUseWithOtherPromo()) {
            deleteGift(mConstants.getFirstOrderGift());
        }
        mEventManager.notifyThatProductAdded();
        mEventManager.notifyTotalSumHasChanged();
    }


    /**
     * The gift's product leaves the basket only for a non-combinable type 1 gift, and only its
     * first matching line is removed.
     */
    private void deleteGift(Gift gift) {
        if (gift != null && gift.getType() == 1 && !gift.getAllowUseWithOtherPromo()) {
            for (Product product : getPurchases()) {
                if (gift.getParameter().equals(product.getId())) {

                    basketUseCase.removeProduct(product);
                    break;
                }
            }
        }
        // The promo-code gift is cleared and the gift view hidden even when this was called for
        // the first-order gift.
        mConstants.setPromoCodeGift(null);
        ordersBasketFragment.hideGift();
    }

    /**
     * A code is valid only if its gift exists, is available and the current time lies between its
     * begin and end dates, both inclusive. An unknown code counts as invalid.
     */
    protected Single<Boolean> isPromoCodeInvalid(String promoCode) {
        for (Map.Entry<String, Gift> entry : mConstants.getPromoCodes().entrySet()) {
            if (promoCode.equals(entry.getValue().getId())) {
                long currentTime = System.currentTimeMillis();
                if (entry.getValue().getAvailable() &&
                        currentTime >= entry.getValue().getBeginDate() &&
                        currentTime <= entry.getValue().getEndDate()) {
                    return Single.just(false);
                } else {
                    return Single.just(true);
                }
            }
        }
        return Single.just(true);
    }

    /**
     * The check is made per user number stored in preferences, through the Firebase data API.
     */
    private Single<Boolean> isPromoCodeAlreadyUsed(String promoCode) {
        String userNumber = mPreferencesManager.getUserNumber();
        return firebaseDataApi.isPromoCodeAlreadyUsed(userNumber, promoCode);
    }

    /**
     * A first-order gift hides the code input and is shown instead. Otherwise the input appears
     * only for a logged-in user when promo codes exist, together with any promo-code gift already
     * active.
     */
    private void checkCurrentGift() {
        if (mConstants.getFirstOrderGift() != null) {
            hidePromoCodeInput();
            ordersBasketFragment.showGift(mConstants.getFirstOrderGift());
        } else {
            if (mPreferencesManager.getUserNumber().isEmpty() ||
                    (mConstants.getPromoCodes().isEmpty())) {

                hidePromoCodeInput();
            } else {
                showPromoCodeInput();

                if (mConstants.getPromoCodeGift() != null) {
                    ordersBasketFragment.showGift(mConstants.getPromoCodeGift());
                }
            }
        }
    }

    /**
     * getSum gives the payable total and getDiscount gives only the user's percentage discount,
     * not the gift discount.
     */
    public double getSum() {
        return getSumOrDiscounts(false);
    }

    public double getDiscount() {
        return getSumOrDiscounts(true);
    }

    protected double getSumOrDiscounts(boolean getDiscounts) {
        return getDiscounts ? getUserDiscountForProducts() : getSumWithDiscount();
    }

    /**
     * User and gift discounts are not added together; only the larger one is taken off the total
     * of counted products.
     */
    private double getSumWithDiscount() {

            double mSum = getPredicateProductsSum(product -> true);
            double userDiscount = 0;
            if (mConstants.isDiscounts()) userDiscount = getUserDiscountForProducts();
            double maxDiscountMyGift = getGiftDiscountForProducts();
            double maxDiscount = Math.max(userDiscount, maxDiscountMyGift);
            // Example: a total of 1000 with a 5% user discount on 800 of bonusable items gives 40,
            // and a 10% gift on 600 of discountable items gives 60. 60 is taken off, leaving 940.
            mSum = mSum - maxDiscount;

            // cases deliberately fall through to the final rounding
            switch (mConstants.getSumRounding()) {
                // Because of the fall-through, mode 1 rounds up, mode 2 rounds down and mode 3
                // rounds to nearest. Example: 940.4 gives 941, 940 and 940. Any other mode returns
                // the value unrounded.
                case 1:
                    mSum = Math.ceil(mSum);
                    mSum = Math.floor(mSum);
                case 2:
                    mSum = Math.floor(mSum);
                case 3:
                    mSum = Math.round(mSum);
                    return mSum;
                default:
                    return mSum;

            }

    }

    /**
     * Type 2 treats the parameter as a percentage of the gift-eligible sum, and type 3 as a fixed
     * amount. Other types and no gift give 0. A parameter that is not numeric throws
     * NumberFormatException.
     */
    private double getGiftDiscountForProducts() {
        Gift gift;
        if(mConstants.getFirstOrderGift()!=null) {
            gift = mConstants.getFirstOrderGift();
        }else {
            gift = mConstants.getPromoCodeGift();
        }
        if (gift != null && (gift.getType() == 2 || gift.getType() == 3)) {
            double sum = getDiscountableProductsSumForGift(gift);
            double discount = Double.parseDouble(gift.getParameter());
            if (gift.getType() == 2) {
                sum = sum * discount / 100;
            } else {
                // A fixed discount is capped at the eligible sum. Example: a parameter of 100
                // gives 100 on a sum of 500, but only 80 on a sum of 80.
                if (sum - discount >= 0) {
                    sum = discount;
                }
            }
            return sum;
        } else {
            return 0;
        }
    }

    /**
     * Example: 800 of bonusable items at a stored 5 percent gives 800 * 5 / 100 = 40.
     */
    private double getUserDiscountForProducts() {
        return getBonusableProductsSum() * mPreferencesManager.getDiscountPercent() / 100;
    }

    private double getBonusableProductsSum() {
        return getPredicateProductsSum(product -> isProductBonusable(product));
    }

    /**
     * A gift that allows discount ids also covers any item not flagged as discounted, even when an
     * exclusion list would skip it.
     */
    private double getDiscountableProductsSumForGift(Gift gift) {
        return getPredicateProductsSum(
                product -> (isProductDiscountable(product)
                        || (!product.isDiscount() && gift.isUseDiscountIdsAllowed()))
        );
    }

    private double getDiscountableProductsSum() {
        return getPredicateProductsSum(product -> isProductDiscountable(product));
    }

    /**
     * Adds getPriceForQuantity of each counted product that passes the predicate. It returns 0 for
     * an empty basket.
     */
    private double getPredicateProductsSum(Predicate<Product> productPredicate) {
        double sum = 0;
        for (Product item : getProductsForPriceCounting()) {
            if (productPredicate.test(item)) {
                sum += item.getPriceForQuantity();
            }
        }
        return sum;
    }

    /**
     * An item is discountable only if it is not flagged as discounted and no exclusion list names
     * it. The lists are the global no-discount ones, the first-order sale ones and those of the
     * active promo-code gift.
     */
    private boolean isProductDiscountable(Product product) {
        boolean productByPromoCode = (mConstants.getPromoCodeGift() != null &&
                (mConstants.getPromoCodeGift().getNoPromocodeForProductsIds().contains
                        (product.getId())
                        || mConstants.getPromoCodeGift().getNoPromoCodeForCategoriesIds()
                        .contains(product.getCategoryId())));
        return !product.isDiscount()
                && !mConstants.getNoDiscountForCategoriesIds().contains(product.getCategoryId())
                && !mConstants.getNoDiscountForProductIds().contains(product.getId())
                //условие для первого заказа
                && !mConstants.getSaleFirstOrder().getNoPromocodeForProductsIds().contains
                (product.getId())
                && !mConstants.getSaleFirstOrder().getNoPromoCodeForCategoriesIds().contains
                (product.getCategoryId())

                // условие для промокода (только)
                && !productByPromoCode;
    }

    /**
     * Bonusable items are non-discounted ones outside the no-bonus categories and product ids. The
     * user percentage discount applies only to these.
     */
    private boolean isProductBonusable(Product product) {
        mConstants.getCity();
        return !product.isDiscount()
                && !mConstants.getNoBonusesForCategoriesId().contains(product.getCategoryId())
                && !mConstants.getNoBonusesForProductsId().contains(product.getId());
    }

    public LiveData<List<Product>> getProductsLiveData() {
        return mProductsLiveData;
    }

    /**
     * Runs after every basket edit. It refreshes the promo banner and the first-order gift view,
     * removes loyalty-service items, keeps the packaging item in step, publishes the list and
     * fires the change events.
     */
    public void onProductsChanged() {
        
        // The promo banner appears only when a sales system is configured, no branch gift id is
        // stored and the API level is 24 or above.
        if (!mConstants.getSalesSystem().isEmpty()) {
            if (mPreferencesManager.getBranchGiftId().isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ordersBasketFragment.showPromo();
                }
            }
        }
        ordersBasketFragment.firstOrderGift();
        //TODO Удаляю все акционные товары, которые даёт сервис лояльности при изменении корзины
        List<Product> purchases = getPurchases();
        // Items with a program discount came from onDiscountSelected. They are collected first and
        // then removed, so the list is not changed while it is being scanned.
        List<Product> productsToDelete = new ArrayList<>();
        for (Product product : purchases) {
            if (product.getProgramDiscount() > 0.0) {
                productsToDelete.add(product);
            }
        }
        for (Product product : productsToDelete) {
            basketUseCase.removeProduct(product);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Packaging and the published LiveData update run only on API 24 and above, because
            // they use streams.
            boolean hasPackage = purchases.stream().map(Product::getId)
                    .anyMatch(id -> id.equals(mConstants.getPackageId()));

            List<Boolean> packageToQueue = new ArrayList<>();

            // A product needs packaging unless its category is excluded or it is the packaging
            // item itself. Example: a basket holding only the package and items from excluded
            // categories needs none.
            for (Product product : purchases) {

                if (mConstants.getNoPackageForCategoriesId()
                        .contains(product.getCategoryId())
                        || product.getId().equals(mConstants.getPackageId())) {

                    packageToQueue.add(false);

                } else {

                    packageToQueue.add(true);
                }

            }

            // A package is added when some product needs one, none is present and a package id is
            // configured. It is removed when present and no product needs it.
            if (packageToQueue.contains(true)) {

                if (!hasPackage && !mConstants.getPackageId().isEmpty()) {
                    addPackage();
                }
            } else if (hasPackage) {

                removePackage();
            }



            // The list published is the one read before the package was added or removed.
            mProductsLiveData.postValue(purchases);
        }

        // These events make onAdditionalProductSelected refresh the sums shown.
        mEventManager.notifyThatProductAdded();
        mEventManager.notifyTotalSumHasChanged();

        //TODO конец
        checkCurrentGift();
    }

    /**
     * The plus, minus and remove handlers only recalculate the basket; the product argument is not
     * read.
     */
    public void onItemBtnPlusClick(Product product) {
        onProductsChanged();
    }

    public void onItemBtnMinusClick(Product product) {
        onProductsChanged();
    }

    public void onItemBtnRemoveClick(Product product) {
        onProductsChanged();
    }

    /**
     * The third flag is true while the code is being checked, and the fourth is true for the
     * invalid-code error.
     */
    private void showPromoProgress() {
        mEventManager.showPromoCodeInput(mCurrentPromoCode, mIsPromoCodeActivated, true, false);
    }

    private void hidePromoProgress() {
        mEventManager.showPromoCodeInput(mCurrentPromoCode, mIsPromoCodeActivated, false, false);
    }

    private void showInvalidPromCodeError() {
        mEventManager.showPromoCodeInput(mCurrentPromoCode, mIsPromoCodeActivated, false, true);
    }

    private void showPromoCodeInput() {
        mEventManager.showPromoCodeInput(mCurrentPromoCode, mIsPromoCodeActivated, false, false);
    }

    private void hidePromoCodeInput() {
        mEventManager.hidePromoCodeInput();
    }

    /**
     * Forgets the entered code and its activated state, and resets the input to empty.
     */
    public void clearInputPromoCode() {
        mCurrentPromoCode = null;
        mIsPromoCodeActivated = false;
        mEventManager.showPromoCodeInput(null, false, false, false);
    }

    /**
     * Marks the current code as activated, so later progress or error states keep showing it as
     * active.
     */
    private void notifyThanPromoCodeActivated() {
        mIsPromoCodeActivated = true;
        mEventManager.showPromoCodeInput(mCurrentPromoCode, true, false, false);
    }

    private Product getPackageProduct() {

        Product packageItem = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The package is taken from the catalog by id and locked against changes; null when the
            // catalog has no such id. Below API 24 a blank Product is returned.
            packageItem = mProductListSingleton.getAllProducts().stream()
                    .filter(product -> product.getId().equals(mConstants.getPackageId()))
                    .findFirst().orElse(null);

            if (packageItem != null) packageItem.setChangeable(false);

        } else {

            packageItem = new Product();
        }

        return packageItem;
    }

    /**
     * getPackageProduct returns null when the catalog lacks the package id.
     */
    private void addPackage() {

        basketUseCase.addProduct(getPackageProduct(), false);

    }

    /**
     * The package from the catalog is unchecked and removed once, then the basket is redrawn.
     */
    private void removePackage() {

        Product packageItem = getPackageProduct();

        if (packageItem != null) {
            packageItem.setCheck(false);
            basketUseCase.removeOnceProduct(packageItem);
            mEventManager.notifyThatProductAdded();
        }
    }

    /**
     * Returns the gift whose id matches, or a new blank Gift when no promo codes exist.
     */
    protected Gift searchPromoCode(String promoNumber){
        Gift giftM = new Gift();

        for (Map.Entry<String, Gift> entry: mConstants.getPromoCodes().entrySet()) {
            giftM=entry.getValue();
            if (promoNumber.equals(giftM.getId())) {
                break;
            }
        }
        return giftM;

    }

    public ProductListSingleton getmProductListSingleton() {
        return mProductListSingleton;
    }
}

/*
 * Drives the main drawer's product list: on binding it reads the first Constants emission, then
 * either prompts for a delivery spot or checks the first-order and branch gifts. City and spot
 * selections write preferences, adjust flags in Constants and restart the fragment. Gift state is
 * held in the Constants object, which other presenters also read and change. Subscriptions are
 * kept in a local composite and in the global DisposableManager, and unbindView disposes both.
 * Product-detail events arrive through EventBus on the main thread.
 */
package com.galmevio.shifu.presenter.impl;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.Singleton.DeliverySingleton;
import com.galmevio.shifu.Singleton.ProductListSingleton;
import com.galmevio.shifu.data.dbSQL.impl.WishListDataBase;
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal;
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Gift;
import com.galmevio.shifu.data.net.api.posterAPI.deliveryDB.IDatabaseDelivery;
import com.galmevio.shifu.data.net.rxjava.DisposableManager;
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.data.repository.base.IDataRepository;
import com.galmevio.shifu.data.utils.AppLogger;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.domain.interactor.BasketUseCase;
import com.galmevio.shifu.domain.model.shifu.Product;
import com.galmevio.shifu.presenter.base.BasePresenter;
import com.galmevio.shifu.view.activity.impl.MainActivity;
import com.galmevio.shifu.view.event_manager.EventManager;
import com.galmevio.shifu.view.event_manager.callback.EventShowProductDetails;
import com.galmevio.shifu.view.fragment.impl.MainDrawerFragment;
import com.galmevio.shifu.view.utils.TimeParser;
import com.galmevio.shifu.view.utils.constants.Constants;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductListPresenter implements BasePresenter<MainDrawerFragment> {

    protected Constants mConstants = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
    protected EventManager mEventManager = KodeinX.kodein.Instance(TypesKt.TT(EventManager.class), null);
    protected IFirebaseDataApi mFirebaseDataApi = KodeinX.kodein.Instance(TypesKt.TT(IFirebaseDataApi.class), null);

    protected ProductListSingleton mProductList = KodeinX.kodein.Instance(TypesKt.TT(ProductListSingleton.class), null);

    /**
     * Source of the current Constants; every subscription below takes only its first item, so
     * later emissions do not reach them.
     */
    protected Flowable<Constants> mConstantsFlowable;

    protected IDataRepository mDataRepository;

    private MainDrawerFragment mainDrawerFragment;
    private BasketUseCase mBasketUseCase;
    private IDatabaseDelivery iDatabaseDelivery;
    private IPreferencesManager mPreferencesManager;
    private WishListDataBase mWishListDataBase;

    private final RxCompositeDisposable mDisposable = new RxCompositeDisposable();

    /**
     * Set once the remote first-order lookup answers; reselecting the same spot reruns the check
     * only while this is still false.
     */
    private boolean firstOrderChecked = false;

    public ProductListPresenter(BasketUseCase basketUseCase, IDatabaseDelivery iDatabase, IPreferencesManager iPreferencesManager, WishListDataBase wishListDataBase) {

        mConstantsFlowable = KodeinX.INSTANCE.constants();

        mDataRepository = KodeinX.kodein.Instance(TypesKt.TT(IDataRepository.class), null);

        mBasketUseCase = basketUseCase;
        iDatabaseDelivery = iDatabase;
        mPreferencesManager = iPreferencesManager;
        mWishListDataBase = wishListDataBase;

    }

    public IPreferencesManager getPreferencesManager(){
        return mPreferencesManager;
    }

    /**
     * Added to the global DisposableManager rather than mDisposable; an order whose status is
     * inProcess stores its id as the delivery order and shows the delivery button.
     */
    private void checkOrderInDatabase(String orderId) {

        String countDays = TimeParser.getCountDays();

        DisposableManager.add(iDatabaseDelivery.getOrder(orderId, countDays)
                .subscribe(orders -> {
                    if (orders.getStatus() != null && orders.getStatus().equals("inProcess")) {
                        DeliverySingleton.getInstance().setIdOrder(orderId);
                        EventManager.Companion.getInstance().showOrHideFABDelivery(true);
                    }
                }, e -> AppLogger.logErr(e.getMessage())));
    }

    /**
     * Delivered on the main thread; casts the bound fragment's activity to MainActivity, and an
     * event without a product is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventShowProductDetails event) {
        Product product = event.getProduct();
        if (product != null) {
            ((MainActivity) mainDrawerFragment.requireActivity()).showProductDetailsFragment(product);
        }
    }

    public void removeProductDB(Product product){
        mWishListDataBase.removeProductFromDB(product);
    }

    public void addProductDB(Product product){
        mWishListDataBase.addProduct(product);
    }

    public BasketUseCase getBasketUseCase() {
        return mBasketUseCase;
    }

    @Override
    public void setView(MainDrawerFragment view) {

        this.mainDrawerFragment = view;

        // The emitted object replaces the injected mConstants before any check runs, so the
        // methods below work on the emitted instance.
        mDisposable.add(mConstantsFlowable
                .subscribeOn(Schedulers.io())
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(constants -> {
                    mConstants = constants;
                    // Spot selection takes priority: while the point has not been shown and the
                    // brand type is non-zero, the flag is set and the spots are offered, and the
                    // gift checks are skipped for this bind.
                    if (isPointShow()) {
                        constants.setPointShowed(true);
                        List<DeliveryTerminal> activeSpots = new ArrayList<>();
                        // Brand type 3 lists the first delivery terminals; every other type lists
                        // the active ones.
                        if (mConstants.getBrandType() == 3) {
                            activeSpots.addAll(mConstants.getFirstDeliveryTerminals());
                        } else {
                            activeSpots.addAll(mConstants.getActiveDeliveryTerminals());
                        }
                        view.showSpots(constants.getSelectedDeliveryTerminal(), activeSpots);
                    } else {
                        checkFirstOrder();
                        checkBranchGift();
                    }
                }));
    }

    @Override
    public void unbindView() {
        // Clears both the global DisposableManager used by checkOrderInDatabase and this
        // presenter's own composite.
        DisposableManager.dispose();
        mDisposable.dispose();
    }

    /**
     * Example: brand type 0 always gives false; brand type 3 gives true until setView marks the
     * point as shown.
     */
    public Boolean isPointShow() {
        return !mConstants.isPointShowed() && mConstants.getBrandType() != 0;
    }

    public void onBtnCitiesClick() {
        mDisposable.add(mConstantsFlowable.subscribeOn(Schedulers.io())
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCities)
        );

    }

    /**
     * Collects the name of each configured city, in list order, and passes the names to the
     * fragment.
     */
    private void showCities(Constants c) {
        mDisposable.add(mConstantsFlowable.subscribeOn(Schedulers.io())
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(constants -> {
                    List<String> cityNames = new ArrayList<>();
                    for (int i = 0; i < c.getSettings().getCity().size(); i++) {
                        cityNames.add(c.getSettings().getCity().get(i).getName());
                    }
                    mainDrawerFragment.showCities(cityNames);
                }));
    }

    public void onCitySelected(String cityName) {
        mPreferencesManager.setUserCityName(cityName);
        // Clearing the terminal id and resetting pointShowed makes isPointShow true again for a
        // non-zero brand type, so spots for the new city are offered on the next bind.
        mPreferencesManager.setDeliveryTerminalId(null);
        mConstants.setPointShowed(false);

        mainDrawerFragment.restart();
        // The promo-code gift is dropped; checkBranchGift can set it again from the stored branch
        // gift id.
        mConstants.setPromoCodeGift(null);
    }

    public void onSpotSelected(DeliveryTerminal spot) {
        DeliveryTerminal current = mConstants.getSelectedDeliveryTerminal();
        // Picking the already selected terminal changes nothing, apart from rerunning the
        // first-order check if it has not yet completed.
        if (current != null && Objects.equals(current.getUniqueId(), spot.getUniqueId())) {
            if (!firstOrderChecked){
                checkFirstOrder();
            }
            return;
        }

        mPreferencesManager.setDeliveryTerminalId(spot.getUniqueId());
        mConstants.setSelectedDeliveryTerminal(spot);

        mainDrawerFragment.restart();
        // A new terminal re-arms the gift and opening prompts and drops any applied first-order
        // gift, so checkFirstOrder can offer it again.
        mConstants.setNeedShowGift(true);
        mConstants.setNeedShowOpenAlert(true);
        mConstants.setFirstOrderGift(null);
    }

    private void addGift(Gift gift, Product product) {
        mConstants.setFirstOrderGift(gift);

        // Only type 1, a product gift, also puts the product in the basket and notifies listeners
        // of the new item and the new total; other types are only recorded.
        if (gift.getType() == 1) {
            mBasketUseCase.addProduct(product, false);
            mEventManager.notifyThatProductAdded();
            mEventManager.notifyTotalSumHasChanged();
        }
    }

    public void checkFirstOrder() {
        String userPhone = mPreferencesManager.getUserNumber();
        Gift gift = mConstants.getSaleFirstOrder();
        // All must hold: the gift is available, no first-order or promo gift is applied, the
        // prompt is still wanted, a phone number is stored and no first order is recorded locally.
        if (gift.getAvailable() && mConstants.getFirstOrderGift() == null && mConstants.getPromoCodeGift() == null && mConstants.getNeedShowGift() && !userPhone.isEmpty() && !mPreferencesManager.isFirstOrderCreated()) {
            // Cleared before the remote call, so another call made while the lookup runs does not
            // start a second one or show the gift twice.
            mConstants.setNeedShowGift(false);
            // A failed lookup is treated as no first order, so the gift is still offered.
            mDisposable.add(mDataRepository.isFirstOrderCreated(userPhone).onErrorReturn(throwable -> false).subscribe(isFirstOrderCreated -> {
                firstOrderChecked = true;
                if (isFirstOrderCreated) {
                    // A first order found remotely is cached locally, so later calls fail the
                    // precondition above.
                    mPreferencesManager.setFirstOrderCreated(true);
                } else {
                    if (gift.getType() != 1) {
                        // An order limit of 0 applies the gift at once; any other limit only shows
                        // it.
                        if (gift.getOrderLimit() == 0) {
                            addGift(gift, null);
                        }
                        mainDrawerFragment.showGift(gift, null);
                    } else {
                        // The gift parameter is compared with product ids; the first match is
                        // applied or shown, and if nothing matches, an IllegalArgumentException is
                        // reported and no gift is shown.
                        for (Product product : mProductList.getAllProducts()) {
                            if (gift.getParameter().equals(product.getId())) {
                                if (gift.getOrderLimit() == 0) {
                                    addGift(gift, product);
                                }
                                mainDrawerFragment.showGift(gift, product);
                                return;
                            }
                        }
                        AppLogger.toCrashlytics(new IllegalArgumentException("Unknown gift product"));
                    }
                }
            }));
        }
    }

    public void checkBranchGift() {
        Gift branchGift = mConstants.getPromoCodeGift();

        // Looks up the stored branch gift id among the promo codes; if several match, the last one
        // iterated wins.
        if (branchGift == null && !mPreferencesManager.getBranchGiftId().isEmpty()) {
            for ( Map.Entry<String, Gift> promo : mConstants.getPromoCodes().entrySet() ) {
                if (mPreferencesManager.getBranchGiftId().equals(promo.getValue().getId())) {
                    branchGift = promo.getValue();
                }
            }
        }

        // Constants is updated only while a branch gift id is stored; an empty id leaves it
        // unchanged.
        if (branchGift != null && !mPreferencesManager.getBranchGiftId().isEmpty()) {
            mConstants.setPromoCodeGift(branchGift);
        }
    }

    public IDataRepository getmDataRepository(){
        return mDataRepository;
    }
}

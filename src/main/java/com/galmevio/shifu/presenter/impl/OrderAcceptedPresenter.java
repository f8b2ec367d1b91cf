/*
 * Runs the bookkeeping that follows an accepted order when its fragment is bound. setView advances
 * the rate-app order counter and asks the remote API to disable any promo-code gift for the user.
 * It then clears all gift state held in Constants along with the stored branch gift id, and
 * records the first order locally and remotely only once. cleanBasket and clearInputPromoCode
 * delegate to the basket use case and to the Kodein-provided OrdersBasketPresenter.
 */
package com.galmevio.shifu.presenter.impl;

import com.github.salomonbrys.kodein.TypesKt;
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi;
import com.galmevio.shifu.data.preference.IPreferencesManager;
import com.galmevio.shifu.data.repository.base.IDataRepository;
import com.galmevio.shifu.data.utils.AppLogger;
import com.galmevio.shifu.di.KodeinX;
import com.galmevio.shifu.domain.interactor.BasketUseCase;
import com.galmevio.shifu.presenter.base.BasePresenter;
import com.galmevio.shifu.view.fragment.impl.OrderAcceptedFragment;
import com.galmevio.shifu.view.utils.TextHelper;
import com.galmevio.shifu.view.utils.constants.Constants;

import java.util.ArrayList;

public class OrderAcceptedPresenter implements BasePresenter<OrderAcceptedFragment> {

    private IPreferencesManager mPreferencesManager;
    private BasketUseCase mBasketUseCase;
    protected Constants mConstants = KodeinX.kodein.Instance(TypesKt.TT(Constants.class), null);
    protected IFirebaseDataApi mFirebaseDataApi = KodeinX.kodein.Instance(TypesKt.TT(IFirebaseDataApi.class), null);
    protected IDataRepository mDataRepository = KodeinX.kodein.Instance(TypesKt.TT(IDataRepository.class), null);
    protected OrdersBasketPresenter orderPresenter = KodeinX.kodein.Instance(TypesKt.TT(OrdersBasketPresenter.class), null);

    public OrderAcceptedPresenter(IPreferencesManager iPreferencesManager, BasketUseCase basketUseCase){
        mPreferencesManager = iPreferencesManager;
        mBasketUseCase = basketUseCase;
    }

    public void cleanBasket(){

        mBasketUseCase.clearBasketDB();

    }

    public void clearInputPromoCode(){

        orderPresenter.clearInputPromoCode();

    }

    public IPreferencesManager getPreferencesManager(){
        return mPreferencesManager;
    }

    @Override
    public void setView(OrderAcceptedFragment view) {

        int orders = mPreferencesManager.getRateAppOrdersCount();

        String userPhone = TextHelper.formatPhoneNumber(mPreferencesManager.getUserNumber());

        // The stored count is tested before it is incremented: with a rate-app frequency of 2 the
        // divisor is 3, so counts 0, 3 and 6 trigger setCountOrders.
        if (orders % (mConstants.getRateAppFrequency() + 1) == 0){

            setCountOrders();

        }

        if (mConstants.getPromoCodeGift() != null){
            String promoId = mConstants.getPromoCodeGift().getId();
            // The call is fire-and-forget, a failure only logged; any gift state is cleared below
            // whether or not the remote call succeeds.
            mFirebaseDataApi.disablePromoCodeForUser(userPhone, promoId).subscribe(done -> { }, AppLogger::e);
        }

        mConstants.setPromoCodeGift(null);
        mConstants.setFirstOrderGift(null);
        mConstants.setCurrentGiftProduct(null);
        mConstants.setGiftProducts(new ArrayList<>());

        // Incremented after the modulo test, so the next accepted order is tested against the new
        // value.
        mPreferencesManager.setRateAppOrdersCount(orders + 1);

        mPreferencesManager.setBranchGiftId("");

        // Guarded by the local flag, so this runs once; the referral flag is set together with it,
        // and the remote update's errors are only logged.
        if (!mPreferencesManager.isFirstOrderCreated()) {
            mPreferencesManager.setFirstOrderCreated(true);
            mPreferencesManager.setFirstOrderByReferral(true);
            mDataRepository.setFirstOrderCreated(userPhone, true).subscribe(done -> { }, AppLogger::e);
        }

    }

    public void setCountOrders(){

        mPreferencesManager.setCountOrders();

    }

    @Override
    public void unbindView() {

    }

}

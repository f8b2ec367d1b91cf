package com.galmevio.shifu.view.fragment.impl;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

/**
 * Binds the basket's views, its title string and its click handlers. unbind() must undo every
 * binding made here, so any new binding needs a matching clear there.
 */
public final class OrdersBasketFragment_ViewBinding implements Unbinder {
    private OrdersBasketFragment target;

    private View view7f0a012e;

    private View viewGoToOrdering;

    public OrdersBasketFragment_ViewBinding(final OrdersBasketFragment target, View source) {
        this.target = target;

        View view;
        target.mAdditionalPlace = Utils.findRequiredViewAsType(source, R.id.additionalProductsPlace, "field 'mAdditionalPlace'", FrameLayout.class);
        target.mTotalSum = Utils.findRequiredViewAsType(source, R.id.totalSum, "field 'mTotalSum'", TextView.class);
        target.mEmptyBasket = Utils.findRequiredView(source, R.id.emptyBasket, "field 'mEmptyBasket'");
        view = Utils.findRequiredView(source, R.id.btn_to_menu, "method 'onBtnToMenuClick'");
        view7f0a012e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnToMenuClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.goToOrdering, "method 'onClick$carnemeat_1_3_redesign_eappRelease'");
        viewGoToOrdering = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick$carnemeat_1_3_redesign_eappRelease();
            }
        });

        Resources res = source.getContext().getResources();
        target.mAuthDialogTitle = res.getString(R.string.basket_authorization_dialog_title);
    }

    @Override
    public void unbind() {
        OrdersBasketFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAdditionalPlace = null;
        target.mTotalSum = null;
        target.mEmptyBasket = null;

        view7f0a012e.setOnClickListener(null);
        view7f0a012e = null;
        viewGoToOrdering.setOnClickListener(null);
        viewGoToOrdering = null;
    }
}

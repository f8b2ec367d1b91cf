/*
 * Connects the payment screen's cancel view to MonobankActivity.onBtnCancelClick through a
 * debouncing listener when constructed, and holds the target and view until unbind releases both.
 */
package com.galmevio.shifu.epayments.monobank;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

/**
 * Binds the payment screen's cancel button. unbind() must undo every binding made here, so any
 * new binding needs a matching clear there.
 */
public final class MonobankActivity_ViewBinding implements Unbinder {
    private MonobankActivity target;

    private View viewCancel;

    public MonobankActivity_ViewBinding(final MonobankActivity target, View source) {
        this.target = target;

        // findRequiredView fails with the quoted description when the layout lacks this id, so the
        // layout and the id must stay in step.
        View view = Utils.findRequiredView(source, R.id.activity_unipay_btn_cancel, "method 'onBtnCancelClick'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnCancelClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is nulled only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}

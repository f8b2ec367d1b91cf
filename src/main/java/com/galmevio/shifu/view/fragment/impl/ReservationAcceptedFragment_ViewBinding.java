/*
 * Connects a ReservationAcceptedFragment to its inflated layout. The constructor finds the
 * description text view and stores it in the fragment. It also finds the close and share buttons
 * and gives each a debouncing click listener that calls the matching fragment handler. unbind
 * undoes this once: it nulls the fragment's field and detaches both listeners.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

public final class ReservationAcceptedFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null value means the bindings were already released.
     */
    private ReservationAcceptedFragment target;

    private View view7f0a0135;

    private View view7f0a0448;

    public ReservationAcceptedFragment_ViewBinding(final ReservationAcceptedFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the
        // quoted text names the field in that error.
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'tvDescription'", TextView.class);
        view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.btn_close, "method 'onBtnCloseClick'");
        view7f0a0135 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.share, "method 'onBtnShareClick'");
        view7f0a0448 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnShareClick();
            }
        });
    }

    @Override
    public void unbind() {
        ReservationAcceptedFragment target = this.target;
        // A second unbind throws instead of doing nothing, because the first call nulled target.
        if(target==null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvDescription = null;

        view7f0a0135.setOnClickListener(null);
        view7f0a0135 = null;
        view7f0a0448.setOnClickListener(null);
        view7f0a0448 = null;
    }
}

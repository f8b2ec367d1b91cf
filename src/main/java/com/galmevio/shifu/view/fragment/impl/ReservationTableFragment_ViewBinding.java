/*
 * Connects a ReservationTableFragment to its layout. The constructor stores the toolbar,
 * person-count and comment fields, date and duration labels, point spinner and reservation
 * background in the fragment. Every edit to the person count calls onPersonCountChanged. Clicks on
 * the date, duration and reservation button go through debouncing listeners to their handlers. The
 * views that carry listeners are also kept here, so unbind can detach them after clearing the
 * fragment's fields; unbind may run only once.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ithinkers.carnemeat.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

public final class ReservationTableFragment_ViewBinding implements Unbinder {
    private ReservationTableFragment target;

    private View view7f0a038b;

    /**
     * Kept with its view because removing a text watcher needs the same instance that was added.
     */
    private TextWatcher view7f0a038bTextWatcher;

    private View view7f0a0531;

    private View view7f0a00a7;

    private View view7f0a0169;

    public ReservationTableFragment_ViewBinding(final ReservationTableFragment target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // One lookup serves both the field and the watcher: findRequiredView fetches the view, and
        // castView checks it is an EditText before it is stored.
        view = Utils.findRequiredView(source, com.galmevio.shifu.R.id.et_person_count, "field 'etPersonCount' and method 'onPersonCountChanged'");
        target.etPersonCount = Utils.castView(view, com.galmevio.shifu.R.id.et_person_count, "field 'etPersonCount'", EditText.class);
        view7f0a038b = view;
        // Only onTextChanged forwards to the fragment; the other two callbacks are empty. The
        // handler runs on each change, including text set from code.
        view7f0a038bTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onPersonCountChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView)view).addTextChangedListener(view7f0a038bTextWatcher);
        view = Utils.findRequiredView(source, com.galmevio.shifu.R.id.tv_date, "field 'tvDate' and method 'onBtnDateClick'");
        target.tvDate = Utils.castView(view, com.galmevio.shifu.R.id.tv_date, "field 'tvDate'", TextView.class);
        view7f0a0531 = view;
        // With the debouncing listener, a quick repeat tap is ignored instead of calling the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDateClick();
            }
        });
        view = Utils.findRequiredView(source, com.galmevio.shifu.R.id.tv_duration, "field 'tvDuration' and method 'onBtnDurationClick'");
        target.tvDuration = Utils.castView(view, com.galmevio.shifu.R.id.tv_duration, "field 'tvDuration'", TextView.class);
        view7f0a00a7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDurationClick();
            }
        });
        target.msPoint = Utils.findRequiredViewAsType(source, com.galmevio.shifu.R.id.ms_point, "field 'msPoint'", MaterialSpinner.class);
        // Stored as a plain View with no cast and no listener; the click handler sits on
        // btn_reservation instead.
        target.bgReservation = Utils.findRequiredView(source, com.galmevio.shifu.R.id.btn_reservation_bg, "field 'bgReservation'");
        target.etComment = Utils.findRequiredViewAsType(source, com.galmevio.shifu.R.id.et_comment, "field 'etComment'", EditText.class);
        // The reservation button is kept only in this binding, not on the fragment, because it is
        // needed only to attach and later remove the click handler.
        view = Utils.findRequiredView(source, com.galmevio.shifu.R.id.btn_reservation, "method 'onBtnReservationClick'");
        view7f0a0169 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnReservationClick();
            }
        });
    }

    @Override
    public void unbind() {
        ReservationTableFragment target = this.target;
        if(target==null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled first so a repeat call fails at the check above.
        this.target = null;

        target.toolbar = null;
        target.etPersonCount = null;
        target.tvDate = null;
        target.tvDuration = null;
        target.msPoint = null;
        target.bgReservation = null;
        target.etComment = null;

        ((TextView)view7f0a038b).removeTextChangedListener(view7f0a038bTextWatcher);
        // Nulled only after the watcher is removed, because that removal needs both this watcher
        // and its view.
        view7f0a038bTextWatcher = null;
        view7f0a038b = null;
        // Removing the click listeners stops later taps from reaching a fragment whose view fields
        // are now null.
        view7f0a0531.setOnClickListener(null);
        view7f0a0531 = null;
        view7f0a00a7.setOnClickListener(null);
        view7f0a00a7 = null;
        view7f0a0169.setOnClickListener(null);
        view7f0a0169 = null;
    }
}

/*
 * Binds UserProfileFragment's form fields and clickable rows from the inflated layout. Edit texts,
 * labels and containers are stored on the fragment, and clickable views get debounced listeners
 * that call fragment methods. The dbo field, lineLevel, btnExit and btnDelete all go to one shared
 * handler that receives the clicked view, while item_birthday, item_level and item_city each call
 * their own no-argument method. Listener views are kept in this binder so unbind() can detach
 * them. unbind() clears the fragment's fields and throws if called twice.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.galmevio.shifu.R;

public class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() throws once this is null.
   */
  private UserProfileFragment target;

  /**
   * Each View field here keeps one view that received a click listener, so unbind() can remove it.
   * For btnExit, btnDelete, item_birthday, item_level and item_city, these fields are the only
   * references kept.
   */
  private View view2131361999;

  private View view2131362128;

  private View view2131362460;

  private View view2131361912;

  private View view1;

  private View view2;

  private View view3;

  /**
   * Each lookup throws if its id is missing from source or the view has an unexpected class, so a
   * half-bound fragment is never returned.
   */
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    View view;
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.firstName, "field 'mFirstName'", EditText.class);
    // The dbo EditText is both stored on the fragment and given a click listener that forwards to
    // the shared handler.
    view = Utils.findRequiredView(source, R.id.dbo, "field 'mDbo' and method 'onClick$carnemeat_1_3_redesign_eappRelease'");
    target.mDbo = Utils.castView(view, R.id.dbo, "field 'mDbo'", EditText.class);
    view2131361999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The shared handler gets p0, the clicked view, and is the only route by which it can tell
        // dbo, lineLevel, btnExit and btnDelete apart.
        target.onClick$carnemeat_1_3_redesign_eappRelease(p0);
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", EditText.class);
    target.mTvLevel = Utils.findRequiredViewAsType(source, R.id.tvLevel, "field 'mTvLevel'", TextView.class);
    target.mLinearDate = Utils.findRequiredViewAsType(source, R.id.linearDate, "field 'mLinearDate'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.lineLevel, "field 'lineLevel' and method 'onClick$carnemeat_1_3_redesign_eappRelease'");
    target.lineLevel = view;
    view2131362128 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick$carnemeat_1_3_redesign_eappRelease(p0);
      }
    });
    target.lineCity = Utils.findRequiredViewAsType(source, R.id.lineCity, "field 'lineCity'", LinearLayout.class);
    target.llEmail = Utils.findRequiredViewAsType(source, R.id.llEmail, "field 'llEmail'", TextInputLayout.class);
    target.surname = Utils.findRequiredViewAsType(source, R.id.surname, "field 'surname'", TextView.class);
    target.surnameContainer = Utils.findRequiredViewAsType(source, R.id.surname_container, "field 'surnameContainer'", TextInputLayout.class);
    target.createAccountContainer = Utils.findRequiredViewAsType(source, R.id.confirmContainer, "field 'createAccountContainer'", ConstraintLayout.class);
    // btnExit and btnDelete resolve their ids through a different R class and have no fragment
    // field.
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.btnExit, "method 'onClick$carnemeat_1_3_redesign_eappRelease'");
    view1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick$carnemeat_1_3_redesign_eappRelease(p0);
      }
    });
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.btnDelete, "method 'onClick$carnemeat_1_3_redesign_eappRelease'");
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick$carnemeat_1_3_redesign_eappRelease(p0);
      }
    });
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.item_birthday, "method 'onItemBirthdayClick'");
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemBirthdayClick();
      }
    });
    // item_level is a separate view from lineLevel: this one calls onTvLevelClick, while lineLevel
    // goes to the shared handler.
    view = Utils.findRequiredView(source, R.id.item_level, "method 'onTvLevelClick'");
    view2131362460 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTvLevelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_city, "method 'onItemCityClick'");
    view2131361912 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemCityClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserProfileFragment target = this.target;
    // Clearing target before the fields means a repeated call fails fast with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstName = null;
    target.mDbo = null;
    target.mEmail = null;
    target.mPhone = null;
    target.mTvLevel = null;
    target.mLinearDate = null;
    target.lineLevel = null;
    target.lineCity = null;
    target.llEmail = null;
    target.surname = null;
    target.surnameContainer = null;
    target.createAccountContainer = null;

    // Listeners are detached because each one captures the fragment. Every field here was set in
    // the constructor, since otherwise construction would have thrown.
    view2131361999.setOnClickListener(null);
    view2131361999 = null;
    view2131362128.setOnClickListener(null);
    view2131362128 = null;
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view2131362460.setOnClickListener(null);
    view2131362460 = null;
    view2131361912.setOnClickListener(null);
    view2131361912 = null;
  }
}

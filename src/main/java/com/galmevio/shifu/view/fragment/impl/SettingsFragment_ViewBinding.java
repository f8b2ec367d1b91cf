/*
 * Looks up the views that SettingsFragment needs from the inflated layout root and stores them in
 * the fragment's fields. It attaches listeners that forward clicks, one long click and one checked
 * change back to fragment methods. The constructor does all the work at once and fails fast: a
 * required lookup throws if its id is absent or the view has an unexpected class, so a layout
 * change breaks binding right away rather than later with a null field. Each view that gets a
 * listener is also kept in a private field here, so unbind() can detach exactly those listeners
 * and clear the fragment's fields. unbind() is meant to run once after construction; a second call
 * throws.
 */
package com.galmevio.shifu.view.fragment.impl;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmevio.shifu.R;

/**
 * Works on one SettingsFragment from construction until unbind(), reaching into its fields
 * directly, so those fields must stay visible to this class.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set only in the constructor and cleared first thing in unbind(); a null value is how unbind()
   * detects that the bindings were already cleared.
   */
  private SettingsFragment target;

  /**
   * Each of these View fields keeps one view that received a listener, including views the
   * fragment has no field for. unbind() uses them to remove exactly the listeners attached here.
   */
  private View view2131361878;

  private View view2131361880;

  private View view2131361893;

  private View view1;

  private View view2;

  private View view3;

  private View view2131361889;

  private View view2131361904;

  private View view2131361874;

  private View view2131361892;

  private View view2131361886;

  private View view2131361877;

  private View view2131361876;

  private View view2131361890;

  private View view2131361888;

  private View view4;

  private View view2131361866;

  private View view2131361868;

  private View view2131361867;

  private View view2131361869;

  private View view5;

  private View view2131361891;

  private View view2131361905;

  /**
   * Source is the root view searched for every id, and target must already exist though its view
   * fields need not be set. The string passed with each lookup only names the field and method for
   * the exception message when that view is missing or of another class.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Reused for every lookup that also needs a listener, so each view is copied into its own
    // field before the next lookup overwrites this local.
    View view;
    // Fields typed as plain View are assigned without castView, so any view class found under this
    // id is accepted.
    view = Utils.findRequiredView(source, R.id.wantThisApp, "field 'wantThisApp' and method 'onClick'");
    target.wantThisApp = view;
    view2131361878 = view;
    // ButterKnife's debouncing listener drops a click that arrives after another debounced click
    // and before the re-enable task posted to the main thread has run, so a quick double tap
    // reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The shared onClick receives the clicked view itself, so the fragment must tell this view
        // apart from the other views routed to the same method by the view it is given.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_want_to_team, "field 'btnWantToTeam' and method 'onWantToTeamBtnClick'");
    // castView throws if the found view is not an AppCompatTextView, naming this field in the
    // message, so the fragment field can rely on that type.
    target.btnWantToTeam = Utils.castView(view, R.id.btn_want_to_team, "field 'btnWantToTeam'", AppCompatTextView.class);
    view2131361880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the shared onClick, this handler takes no argument, so it is reached only from
        // this one view.
        target.onWantToTeamBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_loyalty_conditions, "field 'mBtnLoyaltyConditions' and method 'onLoyaltyConditionsBtnClick'");
    target.mBtnLoyaltyConditions = Utils.castView(view, R.id.btn_loyalty_conditions, "field 'mBtnLoyaltyConditions'", AppCompatTextView.class);
    view2131361893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoyaltyConditionsBtnClick();
      }
    });
    // Views bound without a listener are assigned to the fragment only and not stored here, so
    // unbind() just nulls their fragment fields.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'mUserName'", AppCompatTextView.class);
    target.mRelativeProfile = Utils.findRequiredView(source, R.id.groupProfile, "field 'mRelativeProfile'");
    // These social links resolve their ids through a different R class than most of this layout,
    // but the lookup still searches the same source hierarchy and fails the same way if the view
    // is absent.
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.facebook, "field 'mFacebook' and method 'onClick'");
    target.mFacebook = Utils.castView(view, com.ithinkers.carnemeat.R.id.facebook, "field 'mFacebook'", AppCompatTextView.class);
    view1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.vkontakte, "field 'mVkontakte' and method 'onClick'");
    target.mVkontakte = Utils.castView(view, com.ithinkers.carnemeat.R.id.vkontakte, "field 'mVkontakte'", AppCompatTextView.class);
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Viber has its own handler while the other social links share onClick.
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.viber, "field 'mViber' and method 'onViberClick'");
    target.mViber = Utils.castView(view, com.ithinkers.carnemeat.R.id.viber, "field 'mViber'", AppCompatTextView.class);
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViberClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delivery_conditions, "field 'mBtnDeliveryConditions' and method 'onBtnDeliverConditionsClick'");
    target.mBtnDeliveryConditions = Utils.castView(view, R.id.btn_delivery_conditions, "field 'mBtnDeliveryConditions'", AppCompatTextView.class);
    view2131361889 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnDeliverConditionsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.howWorkUp, "field 'mHowWorkUp' and method 'onClick'");
    target.mHowWorkUp = Utils.castView(view, R.id.howWorkUp, "field 'mHowWorkUp'", AppCompatTextView.class);
    view2131361904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveAddress, "field 'mSaveAddress' and method 'onClick'");
    target.mSaveAddress = Utils.castView(view, R.id.saveAddress, "field 'mSaveAddress'", AppCompatTextView.class);
    view2131361874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // logInButton is bound without a listener, so any reaction to it must be set up by the
    // fragment.
    target.logInButton = Utils.findRequiredViewAsType(source, R.id.logInButton, "field 'logInButton'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.versionApp, "field 'mVersionApp' and method 'onAppVersionLongClick'");
    target.mVersionApp = Utils.castView(view, R.id.versionApp, "field 'mVersionApp'", AppCompatTextView.class);
    view2131361892 = view;
    // The version label responds only to long presses, and this listener is not debounced.
    // Returning true marks the long press as handled.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onAppVersionLongClick();
        return true;
      }
    });
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.instagram, "field 'mInstagram' and method 'onClick'");
    target.mInstagram = Utils.castView(view, com.ithinkers.carnemeat.R.id.instagram, "field 'mInstagram'", AppCompatTextView.class);
    view2131361886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.writeMe, "field 'mBtnWriteMe' and method 'onClick'");
    target.mBtnWriteMe = view;
    view2131361905 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTvBonus = Utils.findRequiredViewAsType(source, R.id.tvBonus, "field 'mTvBonus'", TextView.class);
    target.mTvBonusText = Utils.findRequiredView(source, R.id.tvBonusText, "field 'mTvBonusText'");
    view = Utils.findRequiredView(source, R.id.reviews, "field 'mTvReviews' and method 'onClick'");
    target.mTvReviews = view;
    view2131361877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_us, "field 'mBtnContactUs' and method 'onBtnContactUsClick'");
    target.mBtnContactUs = view;
    view2131361876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnContactUsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_notifications, "field 'mItemNotifications' and method 'onItemNotificationsClick'");
    target.mItemNotifications = view;
    view2131361890 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemNotificationsClick();
      }
    });
    // The dark mode row itself is bound without a listener; only the switch inside it reports
    // changes.
    target.mItemDarkMode = Utils.findRequiredView(source, R.id.item_dark_mode, "field 'mItemDarkMode'");
    view = Utils.findRequiredView(source, R.id.item_dark_mode_switch, "field 'mItemDarkModeSwitch' and method 'onCheckedChanged'");
    target.mItemDarkModeSwitch = Utils.castView(view, R.id.item_dark_mode_switch, "field 'mItemDarkModeSwitch'", SwitchCompat.class);
    view2131361888 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // p1 is the switch's new checked state and p0 is the switch itself.
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, com.ithinkers.carnemeat.R.id.telegram, "field 'mTelegram' and method 'onClick'");
    target.mTelegram = view;
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aboutUs, "field 'mAboutUs' and method 'onClick'");
    target.mAboutUs = view;
    view2131361866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextViewNewNotificationCount = Utils.findRequiredViewAsType(source, R.id.textViewNewNotificationCount, "field 'mTextViewNewNotificationCount'", TextView.class);
    // The two RecyclerViews here, recyclerLink and the additional list, are only located; their
    // adapters are not set in this class.
    target.recyclerLink = Utils.findRequiredViewAsType(source, R.id.recyclerLink, "field 'recyclerLink'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_offer_arg, "field 'mBtnOfferArg' and method 'onItemOfferArgClick'");
    target.mBtnOfferArg = view;
    view2131361868 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemOfferArgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_friend, "field 'mBtnReferral' and method 'onBtnInviteFriendClick'");
    target.mBtnReferral = view;
    view2131361867 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnInviteFriendClick();
      }
    });
    target.mTxtReferral = Utils.findRequiredViewAsType(source, R.id.referral_block_name, "field 'mTxtReferral'", TextView.class);
    target.recyclerAdditional = Utils.findRequiredViewAsType(source, R.id.additional_list, "field 'recyclerAdditional'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.language, "field 'mBtnLanguage' and method 'onClick'");
    target.mBtnLanguage = view;
    view2131361869 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCurrentLanguage = Utils.findRequiredViewAsType(source, R.id.currentLanguage, "field 'mCurrentLanguage'", TextView.class);
    // The grid mode switch gets no listener here, unlike the dark mode switch, so toggling it
    // calls nothing in this binder.
    target.mItemGridModeSwitch = Utils.findRequiredViewAsType(source, R.id.item_grid_mode_switch, "field 'mItemGridModeSwitch'", SwitchCompat.class);
    target.mItemGridMode = Utils.findRequiredView(source, R.id.item_grid_mode, "field 'mItemGridMode'");
    // profile and pushNotification are bound only for their clicks. The fragment has no field for
    // them, so view5 and view2131361891 are the only references this binder has for detaching
    // them.
    view = Utils.findRequiredView(source, R.id.profile, "method 'onClick'");
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pushNotification, "method 'onClick'");
    view2131361891 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * target is cleared before anything else, so a second call fails fast with IllegalStateException
   * instead of repeating the work on views that are already released.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so it no longer holds views from a layout that is being
    // discarded.
    target.wantThisApp = null;
    target.btnWantToTeam = null;
    target.mBtnLoyaltyConditions = null;
    target.mUserName = null;
    target.mRelativeProfile = null;
    target.mFacebook = null;
    target.mVkontakte = null;
    target.mViber = null;
    target.mBtnDeliveryConditions = null;
    target.mHowWorkUp = null;
    target.mSaveAddress = null;
    target.logInButton = null;
    target.mVersionApp = null;
    target.mInstagram = null;
    target.mBtnWriteMe = null;
    target.mTvBonus = null;
    target.mTvBonusText = null;
    target.mTvReviews = null;
    target.mBtnContactUs = null;
    target.mItemNotifications = null;
    target.mItemDarkMode = null;
    target.mItemDarkModeSwitch = null;
    target.mTelegram = null;
    target.mAboutUs = null;
    target.mTextViewNewNotificationCount = null;
    target.recyclerLink = null;
    target.mBtnOfferArg = null;
    target.mBtnReferral = null;
    target.mTxtReferral = null;
    target.recyclerAdditional = null;
    target.mBtnLanguage = null;
    target.mCurrentLanguage = null;
    target.mItemGridModeSwitch = null;
    target.mItemGridMode = null;

    // Listeners are removed because each one captures the fragment, and the fields are then nulled
    // to drop this binder's own references. Every stored view is non-null here, since the
    // constructor either set it or threw.
    view2131361878.setOnClickListener(null);
    view2131361878 = null;
    view2131361880.setOnClickListener(null);
    view2131361880 = null;
    view2131361893.setOnClickListener(null);
    view2131361893 = null;
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view2131361889.setOnClickListener(null);
    view2131361889 = null;
    view2131361904.setOnClickListener(null);
    view2131361904 = null;
    view2131361874.setOnClickListener(null);
    view2131361874 = null;
    // The version label got a long-click listener, not a click listener, so that is the one
    // removed.
    view2131361892.setOnLongClickListener(null);
    view2131361892 = null;
    view2131361886.setOnClickListener(null);
    view2131361886 = null;
    view2131361905.setOnClickListener(null);
    view2131361905 = null;
    view2131361877.setOnClickListener(null);
    view2131361877 = null;
    view2131361876.setOnClickListener(null);
    view2131361876 = null;
    view2131361890.setOnClickListener(null);
    view2131361890 = null;
    ((CompoundButton) view2131361888).setOnCheckedChangeListener(null);
    view2131361888 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view2131361866.setOnClickListener(null);
    view2131361866 = null;
    view2131361868.setOnClickListener(null);
    view2131361868 = null;
    view2131361867.setOnClickListener(null);
    view2131361867 = null;
    view2131361869.setOnClickListener(null);
    view2131361869 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view2131361891.setOnClickListener(null);
    view2131361891 = null;
  }
}

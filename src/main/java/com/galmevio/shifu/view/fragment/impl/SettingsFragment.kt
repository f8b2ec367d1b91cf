package com.galmevio.shifu.view.fragment.impl

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.PushNotificationActivity
import com.galmevio.shifu.view.activity.impl.RegistrationActivity
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import java.util.Locale
import com.ithinkers.carnemeat.R as CR

/** The settings: the account, notifications, theme, language, invitations and the brand's pages. */
class SettingsFragment : Fragment(R.layout.fragment_settings) {

    lateinit var wantThisApp: View
    lateinit var btnWantToTeam: AppCompatTextView
    lateinit var mBtnLoyaltyConditions: AppCompatTextView
    lateinit var mUserName: AppCompatTextView
    lateinit var mRelativeProfile: View
    lateinit var mFacebook: AppCompatTextView
    lateinit var mVkontakte: AppCompatTextView
    lateinit var mViber: AppCompatTextView
    lateinit var mBtnDeliveryConditions: AppCompatTextView
    lateinit var mHowWorkUp: AppCompatTextView
    lateinit var mSaveAddress: AppCompatTextView
    lateinit var logInButton: AppCompatTextView
    lateinit var mVersionApp: AppCompatTextView
    lateinit var mInstagram: AppCompatTextView
    lateinit var mBtnWriteMe: View
    lateinit var mTvBonus: TextView
    lateinit var mTvBonusText: View
    lateinit var mTvReviews: View
    lateinit var mBtnContactUs: View
    lateinit var mItemNotifications: View
    lateinit var mItemDarkMode: View
    lateinit var mItemDarkModeSwitch: SwitchCompat
    lateinit var mTelegram: View
    lateinit var mAboutUs: View
    lateinit var mTextViewNewNotificationCount: TextView
    lateinit var recyclerLink: RecyclerView
    lateinit var mBtnOfferArg: View
    lateinit var mBtnReferral: View
    lateinit var mTxtReferral: TextView
    lateinit var recyclerAdditional: RecyclerView
    lateinit var mBtnLanguage: View
    lateinit var mCurrentLanguage: TextView
    lateinit var mItemGridModeSwitch: SwitchCompat
    lateinit var mItemGridMode: View

    private val constants: Constants = KodeinX.kodein.instance()
    private val preferences: IPreferencesManager = KodeinX.kodein.instance()
    private val settings get() = constants.settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        val user = preferences.user
        val signedIn = user.phone.isNotEmpty()
        mRelativeProfile.visibility = if (signedIn) View.VISIBLE else View.GONE
        logInButton.visibility = if (signedIn) View.GONE else View.VISIBLE
        logInButton.setOnClickListener { (requireActivity() as BaseActivity).runActivity(RegistrationActivity::class.java, false) }
        mUserName.text = listOfNotNull(user.firstName, user.level).joinToString(" · ")
        mTvBonus.text = TextHelper.getInstance().formatDoubleToBonusesString(user.bonuses)
        mItemDarkModeSwitch.isChecked = preferences.isDarkMode
        mCurrentLanguage.text = Locale.getDefault().displayLanguage
        mVersionApp.text = getString(R.string.settings_version, packageInfo().versionName)
    }

    private fun packageInfo() = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)

    private fun openLink(link: String?) {
        link?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.wantThisApp -> openLink(settings?.wantThisAppLink)
            CR.id.facebook -> openLink(settings?.facebookLink)
            CR.id.vkontakte -> openLink(settings?.vkontakteLink)
            CR.id.instagram -> openLink(settings?.instagramLink)
            CR.id.telegram -> openLink(settings?.telegramLink)
            R.id.howWorkUp -> openLink(settings?.howWeWorkLink)
            R.id.writeMe -> openLink(settings?.writeMeLink)
            R.id.aboutUs -> openLink(settings?.aboutUsLink)
            R.id.reviews -> openLink((constants.selectedDeliveryTerminal ?: constants.activeDeliveryTerminals.firstOrNull())?.googleReviewUrl)
            R.id.language -> showLanguages()
            R.id.profile -> BaseActivity.showFragment(requireActivity(), UserProfileFragment(), (requireActivity() as MainActivity).containerId, null, true)
            R.id.pushNotification -> onItemNotificationsClick()
        }
    }

    private fun showLanguages() {
        val languages = constants.languages
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.settings_language)
                .setItems(languages.map { Locale(it).displayLanguage }.toTypedArray()) { _, which ->
                    Locale.setDefault(Locale(languages[which]))
                    (requireActivity() as MainActivity).restart()
                }
                .show()
    }

    fun onWantToTeamBtnClick() = openLink(settings?.wantToTeamLink)

    fun onLoyaltyConditionsBtnClick() = openLink(settings?.loyaltyConditionsLink)

    fun onViberClick() = openLink(settings?.viberLink)

    fun onBtnDeliverConditionsClick() = openLink(settings?.deliveryConditionsLink)

    fun onItemOfferArgClick() = openLink(settings?.offerAgreementLink)

    fun onAppVersionLongClick() {
        val info = packageInfo()
        Toast.makeText(requireContext(), "${info.packageName} ${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})", Toast.LENGTH_LONG).show()
    }

    /** Calls the spot. */
    fun onBtnContactUsClick() {
        constants.phones.firstOrNull()?.let { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+$it"))) }
    }

    fun onItemNotificationsClick() = startActivity(Intent(requireContext(), PushNotificationActivity::class.java))

    /** The dark mode switch. */
    fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        preferences.isDarkMode = isChecked
        AppCompatDelegate.setDefaultNightMode(if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    fun onBtnInviteFriendClick() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_invite_text, constants.branchLink))
        startActivity(Intent.createChooser(share, mTxtReferral.text))
    }
}

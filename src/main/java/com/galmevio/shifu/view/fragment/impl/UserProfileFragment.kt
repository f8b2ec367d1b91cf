/*
 * Fills the profile form from the stored user and writes the edits back to the server and to local
 * preferences. The view fields are bound by ButterKnife when the view is created. The city field
 * is found directly and is set from a dialog of the cities in the app settings. The birthday uses
 * a date picker, and reads and writes the same dd.MM.yyyy pattern. Sign-out clears preferences and
 * restarts the host activity, and so does a confirmed account deletion once it succeeds.
 */
package com.galmevio.shifu.view.fragment.impl

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import com.google.android.material.textfield.TextInputLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.ithinkers.carnemeat.R as CR

/** The signed-in user's profile: edited and saved, or signed out, or deleted. */
class UserProfileFragment : Fragment(R.layout.fragment_user_profile) {

    /**
     * These are filled by ButterKnife.bind in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFirstName: EditText
    lateinit var mDbo: EditText
    lateinit var mEmail: EditText
    lateinit var mPhone: EditText
    lateinit var mTvLevel: TextView
    lateinit var mLinearDate: TextInputLayout
    lateinit var lineLevel: View
    lateinit var lineCity: LinearLayout
    lateinit var llEmail: TextInputLayout
    lateinit var surname: TextView
    lateinit var surnameContainer: TextInputLayout
    lateinit var createAccountContainer: ConstraintLayout

    private val constants: Constants = KodeinX.kodein.instance()
    private val preferences: IPreferencesManager = KodeinX.kodein.instance()
    private val dataRepository: IDataRepository = KodeinX.kodein.instance()
    /**
     * Read once, when the fragment is constructed; save changes this same object and stores it
     * back.
     */
    private val user = preferences.user
    /**
     * Locale.US keeps the digits ASCII whatever the device language is.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)
    private lateinit var city: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        city = view.findViewById(R.id.item_city)
        mFirstName.setText(user.firstName)
        surname.text = user.surname
        mDbo.setText(user.birthday)
        mEmail.setText(user.email)
        // The stored phone has no plus sign, so one is added for display.
        mPhone.setText("+${user.phone}")
        mTvLevel.text = user.level
        // A user without a city shows the city name kept in preferences.
        city.text = user.city ?: preferences.userCityName
        createAccountContainer.setOnClickListener { save() }
    }

    private fun save() {
        user.firstName = mFirstName.text.toString()
        user.surname = surname.text.toString()
        user.birthday = mDbo.text.toString()
        user.email = mEmail.text.toString()
        user.city = city.text.toString()
        // The user object is already changed before the server answers. On an error, preferences
        // keep the old user. city!! holds because the city was just set from a toString result.
        dataRepository.updateUser(user, user.city!!).subscribe({
            preferences.setUser(user)
            Toast.makeText(requireContext(), R.string.profile_saved, Toast.LENGTH_SHORT).show()
        }, { showError() })
    }

    private fun showError() = Toast.makeText(requireContext(), R.string.profile_error, Toast.LENGTH_SHORT).show()

    internal fun onClick(v: View) {
        when (v.id) {
            R.id.dbo -> onItemBirthdayClick()
            R.id.lineLevel -> onTvLevelClick()
            CR.id.btnExit -> signOut()
            // Deletion needs a confirmation first; a successful delete then signs out.
            CR.id.btnDelete -> AlertDialog.Builder(requireContext())
                    .setMessage(R.string.profile_delete_question)
                    .setPositiveButton(R.string.profile_delete) { _, _ ->
                        dataRepository.deleteAccount(user).subscribe({ signOut() }, { showError() })
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
        }
    }

    /** Preferences cleared, then the app loads again to the menu. */
    private fun signOut() {
        preferences.clearAll(requireActivity())
        (requireActivity() as MainActivity).restart()
    }

    fun onItemBirthdayClick() {
        val calendar = Calendar.getInstance()
        // An empty field opens the picker on today. For example, "05.03.1990" opens it on 1990,
        // month index 2 (Calendar months count from 0), day 5.
        mDbo.text.toString().takeIf { it.isNotEmpty() }?.let { calendar.time = dateFormat.parse(it)!! }
        DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            // The picked date is written back as dd.MM.yyyy, so it can be parsed again on the next
            // click.
            mDbo.setText(dateFormat.format(calendar.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** The loyalty conditions explain the levels. */
    fun onTvLevelClick() {
        // Without settings or a link, the click does nothing.
        constants.settings?.loyaltyConditionsLink?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    fun onItemCityClick() {
        // Cities with no name are dropped before the dialog is built, so the index which points
        // into the same list that is shown.
        val cities = constants.settings?.city.orEmpty().mapNotNull { it.name }
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_city)
                .setItems(cities.toTypedArray()) { _, which -> city.text = cities[which] }
                .show()
    }
}

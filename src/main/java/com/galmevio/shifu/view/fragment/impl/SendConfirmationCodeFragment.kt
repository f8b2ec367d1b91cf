package com.galmevio.shifu.view.fragment.impl

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.signIn.ISignInApi
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.di.ApiFactory
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

/**
 * Sign-in by phone: the country part from the settings and the typed rest get a code by text
 * message; the code confirms the number, and the user is fetched or created and kept.
 */
class SendConfirmationCodeFragment : Fragment(R.layout.fragment_send_confirmation_code) {

    lateinit var mStaticPartOfPhoneNumberInput: TextView
    lateinit var mPhoneNumberInputView: EditText
    lateinit var mConfirm: TextView
    lateinit var mInfo: TextView
    lateinit var staticNumberPartContainer: TextView
    lateinit var phoneCodeContainer: ConstraintLayout

    private val constants: Constants = KodeinX.kodein.instance()
    private val preferences: IPreferencesManager = KodeinX.kodein.instance()
    private val dataRepository: IDataRepository = KodeinX.kodein.instance()
    private val signInApi = KodeinX.kodein.instance<ApiFactory>().create("auth", ISignInApi.URL, ISignInApi::class.java)
    /** The number (digits only) the code went to; null until a code is sent. */
    private var phone: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        mStaticPartOfPhoneNumberInput.text = constants.settings?.app?.countryValue
    }

    /** Sends the code to the number, or, once sent, checks the typed code. */
    internal fun sendConfirmationCode() {
        val typed = mPhoneNumberInputView.text.toString()
        val phone = phone
        if (phone == null) {
            val number = TextHelper.formatPhoneNumber(mStaticPartOfPhoneNumberInput.text.toString() + typed)
            if (number.length !in 10..15) return mInfo.setText(R.string.sign_in_wrong_number)
            signInApi.sendCode(mapOf("phone" to number)).subscribe({
                this.phone = number
                mStaticPartOfPhoneNumberInput.visibility = View.GONE
                staticNumberPartContainer.setText(R.string.sign_in_code)
                mPhoneNumberInputView.setText("")
                mPhoneNumberInputView.inputType = InputType.TYPE_CLASS_NUMBER
                mInfo.text = getString(R.string.sign_in_code_sent, number)
                mConfirm.setText(R.string.sign_in_confirm)
            }, { mInfo.setText(R.string.sign_in_wrong_number) })
        } else {
            signInApi.verify(mapOf("phone" to phone, "code" to typed)).subscribe({
                if (it.success) signIn(phone) else mInfo.setText(R.string.sign_in_wrong_code)
            }, { mInfo.setText(R.string.sign_in_error) })
        }
    }

    private fun signIn(phone: String) {
        dataRepository.isUserExists(phone)
                .flatMap { exists ->
                    if (exists) dataRepository.getUser(phone)
                    else User().apply { this.phone = phone; city = preferences.userCityName }
                            .let { user -> dataRepository.createUser(user, preferences.userCityName).map { user } }
                }
                .subscribe({ user ->
                    preferences.setUser(user)
                    startActivity(Intent(requireContext(), MainActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    requireActivity().finish()
                }, { mInfo.setText(R.string.sign_in_error) })
    }

    fun onNumberClick() {
        mPhoneNumberInputView.requestFocus()
        ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java)?.showSoftInput(mPhoneNumberInputView, 0)
    }

    /** Back without signing in; the screen meant for after sign-in is dropped. */
    fun onBtnSkipClick() {
        MainActivity.FirstFragmentIdHolder.setFirstFragmentId(0)
        requireActivity().finish()
    }
}

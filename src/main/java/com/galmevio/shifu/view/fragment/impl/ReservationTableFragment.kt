package com.galmevio.shifu.view.fragment.impl

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.DataRepositoryProducer
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.activity.impl.MainActivity
import com.galmevio.shifu.view.activity.impl.RegistrationActivity
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import com.jaredrummler.materialspinner.MaterialSpinner
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Calendar

/** Booking a table for the signed-in user: spot, guests, date and time, duration and a comment. */
class ReservationTableFragment : Fragment(R.layout.fragment_reservation_table) {

    lateinit var toolbar: Toolbar
    lateinit var etPersonCount: EditText
    lateinit var tvDate: TextView
    lateinit var tvDuration: TextView
    lateinit var msPoint: MaterialSpinner
    lateinit var bgReservation: View
    lateinit var etComment: EditText

    private val constants: Constants = KodeinX.kodein.instance()
    private val spots = constants.activeDeliveryTerminals
    /** The next full hour, until a date is picked. */
    private val date = Calendar.getInstance().apply {
        add(Calendar.HOUR_OF_DAY, 1)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    private var duration = DURATIONS[1]
    private var unbinder: Unbinder? = null
    private var disposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unbinder = ButterKnife.bind(this, view)
        toolbar.setTitle(R.string.reservation_title)
        msPoint.setItems(spots.map { it.name })
        msPoint.selectedIndex = spots.indexOf(constants.selectedDeliveryTerminal).coerceAtLeast(0)
        showDate()
        showDuration()
        onPersonCountChanged()
    }

    override fun onDestroyView() {
        disposable?.dispose()
        unbinder?.unbind()
        super.onDestroyView()
    }

    /** The button works only for one guest or more. */
    fun onPersonCountChanged() {
        val valid = personCount() > 0
        bgReservation.isEnabled = valid
        requireView().findViewById<View>(R.id.btn_reservation).isEnabled = valid
    }

    fun onBtnDateClick() {
        DatePickerDialog(requireContext(), { _, year, month, day ->
            date.set(year, month, day)
            TimePickerDialog(requireContext(), { _, hour, minute ->
                date.set(Calendar.HOUR_OF_DAY, hour)
                date.set(Calendar.MINUTE, minute)
                showDate()
            }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), true).show()
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun onBtnDurationClick() {
        AlertDialog.Builder(requireContext())
                .setItems(DURATIONS.map { durationText(it) }.toTypedArray()) { _, which ->
                    duration = DURATIONS[which]
                    showDuration()
                }
                .show()
    }

    /**
     * Books the first table free for the asked time; a failure or no free table shows a message. Nobody signed in:
     * sign-in opens first.
     */
    fun onBtnReservationClick() {
        val user = KodeinX.kodein.instance<IPreferencesManager>().user
        if (user.phone.isEmpty()) return (requireActivity() as BaseActivity).runActivity(RegistrationActivity::class.java, false)
        val spot = spots[msPoint.selectedIndex]
        val pointId = spot.id.orEmpty()
        val guests = personCount()
        val time = date.timeInMillis
        val comment = etComment.text.toString()
        disposable = KodeinX.kodein.instance<DataRepositoryProducer>().getDataRepository()
                .flatMap { repository ->
                    repository.getAvailableTables(pointId, duration, guests, time).flatMap { tables ->
                        if (tables.isEmpty()) Single.just(tables)
                        else repository.createReservation(pointId, tables[0].id, duration, guests, time, user, comment)
                                .map { booked -> if (booked) tables.take(1) else throw IllegalStateException("The table was not booked") }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ booked ->
                    if (booked.isEmpty()) return@subscribe showMessage(R.string.reservation_no_table)
                    val description = getString(R.string.reservation_description, booked[0].name ?: booked[0].id, spot.name,
                            tvDate.text, durationText(duration), guests)
                    val activity = requireActivity() as MainActivity
                    parentFragmentManager.popBackStack()
                    BaseActivity.showFragment(activity, ReservationAcceptedFragment.newInstance(description), activity.containerId, null, true)
                }, { showMessage(R.string.reservation_failed) })
    }

    private fun personCount() = etPersonCount.text.toString().toIntOrNull() ?: 0

    private fun showDate() {
        tvDate.text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date.time)
    }

    private fun showDuration() {
        tvDuration.text = getString(R.string.reservation_duration, durationText(duration))
    }

    private fun durationText(minutes: Long) = DecimalFormat("0.#").format(minutes / 60.0)

    private fun showMessage(message: Int) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    private companion object {
        /** The durations offered, in minutes. */
        val DURATIONS = listOf(60L, 120L, 180L, 240L)
    }
}

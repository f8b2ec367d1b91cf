package com.galmevio.shifu.view.fragment.impl

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import com.galmevio.shifu.R

/** A booked table: its description, to share or close. */
class ReservationAcceptedFragment : Fragment(R.layout.fragment_reservation_accepted) {

    lateinit var tvDescription: TextView
    private var unbinder: Unbinder? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unbinder = ButterKnife.bind(this, view)
        tvDescription.text = requireArguments().getString(DESCRIPTION)
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        super.onDestroyView()
    }

    fun onBtnCloseClick() {
        parentFragmentManager.popBackStack()
    }

    fun onBtnShareClick() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, tvDescription.text.toString())
        startActivity(Intent.createChooser(share, null))
    }

    companion object {
        private const val DESCRIPTION = "description"

        fun newInstance(description: String) = ReservationAcceptedFragment().apply { arguments = bundleOf(DESCRIPTION to description) }
    }
}

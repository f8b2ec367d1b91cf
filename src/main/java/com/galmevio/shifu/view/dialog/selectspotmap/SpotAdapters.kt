/*
 * Adapters for the spot selection dialog. The pager adapter has a single page, the spot list
 * fragment. The list adapter shows one checkable row per spot. On a tap, it sends the spot to
 * whoever listens on the given FragmentManager, under the key from
 * SelectSpotMapDialog.createSelectResult.
 */
package com.galmevio.shifu.view.dialog.selectspotmap

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galmevio.shifu.R
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal

/** The pages of the spot dialog: the list of spots (a map would need a map renderer). */
class ContactsFragmentStatePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * There is one page, so position is always 0; createFragment and getTitle ignore it.
     */
    override fun getItemCount() = 1

    override fun createFragment(position: Int): Fragment = SelectSpotListFragment()

    fun getTitle(context: Context, position: Int): CharSequence = context.getString(R.string.spots_list)
}

/** One row per spot, the selected one checked; a tap hands the spot to the dialog as a fragment result. */
class SelectSpotListAdapter(private val fragmentManager: FragmentManager) : RecyclerView.Adapter<SelectSpotListAdapter.Holder>() {
    private var spots: List<DeliveryTerminal> = listOf()
    private var selected: DeliveryTerminal? = null

    class Holder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    /**
     * Both setters rebind every row. The selection is kept across setSpots and matched by id.
     */
    fun setSpots(spots: List<DeliveryTerminal>) {
        this.spots = spots
        notifyDataSetChanged()
    }

    fun setSelectedSpot(spot: DeliveryTerminal?) {
        selected = spot
        notifyDataSetChanged()
    }

    override fun getItemCount() = spots.size

    /**
     * The platform single-choice row has a CheckedTextView as its root, which the cast relies on.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val spot = spots[position]
        holder.view.text = spot.name
        // Rows are matched by id, not by object, so a different object with the same id still
        // shows as checked.
        holder.view.isChecked = spot.id == selected?.id
        holder.view.setOnClickListener {
            // The adapter does not change its own selection on a tap. The check moves only when
            // setSelectedSpot is called again.
            val (key, result) = SelectSpotMapDialog.createSelectResult(spot)
            fragmentManager.setFragmentResult(key, result)
        }
    }
}

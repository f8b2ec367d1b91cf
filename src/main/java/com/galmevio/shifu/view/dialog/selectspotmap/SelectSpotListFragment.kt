/*
 * A list page that shows the spots held by a SpotsViewModel belonging to its parent fragment, and
 * highlights the currently selected spot. Both LiveData streams feed one adapter, so the list and
 * the selection stay in step with the shared model.
 */
package com.galmevio.shifu.view.dialog.selectspotmap

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmevio.shifu.R
import com.galmevio.shifu.extensions.ViewModelExtensions.viewModels
import com.galmevio.shifu.view.screens.contacns.list.SpotItemDecoration
import com.galmevio.shifu.view.screens.contacns.viewmodel.SpotsViewModel

class SelectSpotListFragment : Fragment(R.layout.fragment_spot_list) {

    /**
     * The model is scoped to the parent fragment, so every page sharing that parent reads the same
     * spots. If this fragment has no parent fragment, the cast of null to a non-null type throws
     * on first access.
     */
    private val model: SpotsViewModel by viewModels(ownerProducer = { parentFragment as ViewModelStoreOwner })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent fragment manager is handed over rather than the child one, because results
        // must go to the manager that the hosting fragment listens on.
        val adapter = SelectSpotListAdapter(parentFragmentManager)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(view.context)
            addItemDecoration(SpotItemDecoration())
            this.adapter = adapter
        }
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        model.spotsLiveData.observe(viewLifecycleOwner, Observer {
            adapter.setSpots(it)
        })
        model.selectedSpotLiveData.observe(viewLifecycleOwner, Observer {
            adapter.setSelectedSpot(it)
        })
    }

}

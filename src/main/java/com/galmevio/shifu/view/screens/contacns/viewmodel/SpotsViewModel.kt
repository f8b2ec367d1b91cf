/*
 * Takes a one-time snapshot of the shared Constants when the view model is made. Both values are
 * read once at construction and are exposed as read-only LiveData that nothing here updates.
 */
package com.galmevio.shifu.view.screens.contacns.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance

/** The spots to choose from (brand type 3: each brand's first one) and the selected spot. */
class SpotsViewModel : ViewModel() {
    /**
     * Resolved through the same Kodein lookup that Constants.getInstance uses.
     */
    private val constants: Constants = KodeinX.kodein.instance()

    /**
     * Brand type 3 lists the first active spot of every brand; any other type lists only the
     * current brand's active spots.
     */
    val spotsLiveData: LiveData<List<DeliveryTerminal>> =
            MutableLiveData(if (constants.brandType == 3) constants.firstDeliveryTerminals else constants.activeDeliveryTerminals)
    val selectedSpotLiveData: LiveData<DeliveryTerminal?> = MutableLiveData(constants.selectedDeliveryTerminal)
}

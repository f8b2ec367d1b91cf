/*
 * Pads only the bottom of each spot row, so a gap also follows the last row.
 */
package com.galmevio.shifu.view.screens.contacns.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space between the spot rows. */
class SpotItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 8 dp converted to pixels and truncated, so density 2.75 gives 22 px.
        outRect.bottom = (8 * view.resources.displayMetrics.density).toInt()
    }
}

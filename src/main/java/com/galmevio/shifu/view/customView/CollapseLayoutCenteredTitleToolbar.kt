package com.galmevio.shifu.view.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** The screens' toolbar. */
class CollapseLayoutCenteredTitleToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs)

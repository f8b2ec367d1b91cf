package com.galmevio.shifu.view.activity.impl

import com.galmevio.shifu.view.activity.base.BaseActivity

/** Named by the reminders for its declared parents (MainActivity), which go under the screen a reminder opens. */
class EstimateActivity : BaseActivity()

package com.galmevio.shifu.view.activity.impl

import com.galmevio.shifu.view.activity.base.BaseActivity

/** Checkout. */
class OrderingActivity : BaseActivity()

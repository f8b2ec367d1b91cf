package com.galmevio.shifu.view.activity.impl

import com.galmevio.shifu.view.activity.base.BaseActivity

/** Signing in with a phone number. */
class RegistrationActivity : BaseActivity()

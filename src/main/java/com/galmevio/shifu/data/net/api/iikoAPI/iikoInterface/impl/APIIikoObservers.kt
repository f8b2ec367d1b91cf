package com.galmevio.shifu.data.net.api.iikoAPI.iikoInterface.impl

/** The iiko requests the splash could make; none is made yet. */
class APIIikoObservers

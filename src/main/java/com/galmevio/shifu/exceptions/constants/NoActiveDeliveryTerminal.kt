package com.galmevio.shifu.exceptions.constants

/** The chosen city has no active spot. */
class NoActiveDeliveryTerminal : Exception()

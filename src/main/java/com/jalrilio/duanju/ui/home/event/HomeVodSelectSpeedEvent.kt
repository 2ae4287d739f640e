package com.jalrilio.duanju.ui.home.event

/** 1 = show the speed bar, anything else = restore the navigation bar. */
class HomeVodSelectSpeedEvent(val type: Int)

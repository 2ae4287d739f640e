package com.jalrilio.duanju.other

/** The watch history changed. */
class RefreshHistoryEvent(val type: Int)

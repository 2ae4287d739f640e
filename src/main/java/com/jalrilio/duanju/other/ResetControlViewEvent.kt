package com.jalrilio.duanju.other

/** Asks the collection list to leave select mode. */
class ResetControlViewEvent(val type: Int)

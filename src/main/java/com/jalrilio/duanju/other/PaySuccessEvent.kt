package com.jalrilio.duanju.other

/** A payment succeeded: 1 = retry the server unlock, 2 = unlock locally from the current episode. */
class PaySuccessEvent(val type: Int)

package com.jalrilio.duanju.other

/** A series was collected (status 1) or removed (any other status). */
class RefreshCollectionEvent(val vodId: Int, val status: Int)

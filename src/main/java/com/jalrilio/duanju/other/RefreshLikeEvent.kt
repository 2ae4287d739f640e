package com.jalrilio.duanju.other

/** An episode was liked (status 1) or unliked (2). */
class RefreshLikeEvent(val status: Int, val collectionId: Int)

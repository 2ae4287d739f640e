package com.jalrilio.duanju.other

/** Posted by the feed's search icon. */
class HomeSearchEvent(val type: Int)

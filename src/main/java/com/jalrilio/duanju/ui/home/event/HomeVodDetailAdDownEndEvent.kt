package com.jalrilio.duanju.ui.home.event

/** Today's ad-unlock cap is reached. */
class HomeVodDetailAdDownEndEvent

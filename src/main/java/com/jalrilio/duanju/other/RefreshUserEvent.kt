package com.jalrilio.duanju.other

/** The user data changed (e.g. after a VIP purchase). */
class RefreshUserEvent

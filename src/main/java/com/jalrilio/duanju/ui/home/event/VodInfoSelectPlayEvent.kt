/*
 * Carries a single position index and nothing else for its receivers.
 */
package com.jalrilio.duanju.ui.home.event

class VodInfoSelectPlayEvent(val position: Int)

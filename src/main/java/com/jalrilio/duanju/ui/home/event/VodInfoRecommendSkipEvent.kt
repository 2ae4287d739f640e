/*
 * Carries only a series id in vodId; nothing else travels with it.
 */
package com.jalrilio.duanju.ui.home.event

class VodInfoRecommendSkipEvent(val vodId: Int)

/*
 * Posted with the speed chosen in the episode menu's speed list.
 */
package com.jalrilio.duanju.ui.home.event

class VodSelectSpeedEvent(val speed: Float)

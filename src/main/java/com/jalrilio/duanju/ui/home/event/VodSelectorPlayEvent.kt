/*
 * Posted by the episode picker with the picked episode's list index.
 */
package com.jalrilio.duanju.ui.home.event

class VodSelectorPlayEvent(val position: Int)

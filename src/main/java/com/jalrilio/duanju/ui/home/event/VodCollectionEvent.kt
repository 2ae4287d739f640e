package com.jalrilio.duanju.ui.home.event

import com.jalrilio.duanju.ui.home.bean.VodCollectionBean

/** Episode info loaded for the episode at [position]. */
class VodCollectionEvent(val position: Int, val collection: VodCollectionBean)

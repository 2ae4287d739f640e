package com.jalrilio.duanju.other

import com.hjq.bar.ITitleBarStyle

/** The app's default title-bar look (the library's defaults). */
class TitleBarStyle : ITitleBarStyle

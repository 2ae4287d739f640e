/*
 * Maps a video URL to its proxied form and to a short label for logs.
 */
package com.jalrilio.duanju.widget

import android.net.Uri
import com.jalrilio.duanju.app.AppApplication

class AppUtils {
    companion object {
        /** The URL to play through the local video cache proxy. */
        @JvmStatic
        fun getSlowProxyUrl(url: String): String =
            AppApplication.getOrCreateVideoCacheServer().getProxyUrl(url)

        /** Short form for the log: the series and episode segments of /series/id_<vod>/translated/pt/<episode>.mp4. */
        fun formatUrl(url: String): String {
            val segments = Uri.parse(url).pathSegments
            // /series/id_5/translated/pt/3.mp4 splits into five segments and gives "id_5 3.mp4";
            // shorter paths return url unchanged.
            return if (segments.size >= 5) "${segments[1]} ${segments[4]}" else url
        }
    }
}

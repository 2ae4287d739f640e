/*
 * Turns a url into a cache file name: the 32 hex characters of its MD5, plus a short extension
 * when there is one.
 */
package com.jalrilio.duanju.ui.home.cache.videocache

import java.security.MessageDigest

/**
 * Names a url's file in the proxy cache the way HttpProxyCacheServer names it by default: the MD5
 * hex of the url, plus the url's extension when it has one of at most 4 characters after the last
 * path segment's dot.
 */
class CustomFileNameGenerator {
    fun generate(url: String): String {
        val md5 = MessageDigest.getInstance("MD5").digest(url.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val dot = url.lastIndexOf('.')
        // For a url ending in /v.mp4 the ext is mp4. With v.mp4?t=1 the text after the dot is too
        // long, so no ext is added.
        val ext = if (dot > url.lastIndexOf('/') && url.length - dot <= 5) url.substring(dot + 1) else ""
        return if (ext.isEmpty()) md5 else "$md5.$ext"
    }
}

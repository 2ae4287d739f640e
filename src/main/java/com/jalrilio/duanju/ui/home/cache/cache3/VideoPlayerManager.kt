/*
 * Pools ExoPlayer instances keyed by URL. acquirePlayer returns the player already bound to a URL,
 * or else reuses an idle one, or else builds a looping player that reads through the shared video
 * cache. releasePlayer stops and clears the player, then parks it in an idle queue of at most four
 * or releases it. Both methods are synchronized over the two collections.
 */
package com.jalrilio.duanju.ui.home.cache.cache3

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import java.util.LinkedList

object VideoPlayerManager {
    // 闲置池：存放暂时不用的播放器
    private val idlePlayers = LinkedList<ExoPlayer>()

    // 活跃表：记录正在使用的播放器
    private val activePlayers = mutableMapOf<String, ExoPlayer>()

    // 最大池容量
    private const val MAX_POOL_SIZE = 4
    private const val TAG = "VideoPlayerManager"

    @Synchronized
    fun acquirePlayer(context: Context, url: String): ExoPlayer {
        // 1. 如果该 URL 已有活跃播放器，直接返回
        activePlayers[url]?.let {
            Log.v(TAG, "复用活跃播放器: $url")
            return it
        }

        // 2. 尝试从闲置池获取
        val player = if (idlePlayers.isNotEmpty()) {
            Log.v(TAG, "从闲置池获取播放器")
            // Idle players carry no media items, because releasePlayer cleared them.
            idlePlayers.removeFirst()
        } else {
            // 3. 池空则创建新的
            Log.d(TAG, "创建新播放器实例")
            val dataSourceFactory = VideoCacheManager.createDataSourceFactory(context)
            ExoPlayer.Builder(context)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
                .build().apply {
                    repeatMode = Player.REPEAT_MODE_ONE
                }
        }

        // A second acquire for this URL before release returns this same instance, so both callers
        // share one player.
        activePlayers[url] = player
        return player
    }

    @Synchronized
    fun releasePlayer(url: String) {
        val player = activePlayers.remove(url)
        if (player != null) {
            Log.v(TAG, "释放播放器到闲置池: $url")
            player.stop()
            // 清理媒体项
            player.clearMediaItems()

            // With four players already parked, a fifth release frees the player instead.
            if (idlePlayers.size < MAX_POOL_SIZE) {
                idlePlayers.addLast(player)
            } else {
                Log.d(TAG, "池已满，销毁多余实例")
                player.release()
            }
        }
    }
}

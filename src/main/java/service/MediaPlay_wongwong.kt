/*
 * Plays the bundled "didi.mp3" asset through one MediaPlayer. initMediaPlayer must run before OK
 * can start playback, NO resets and re-prepares the player so OK can play again, and onDestroy
 * releases it.
 */
package service

import android.media.MediaPlayer
import com.fc.a4_8_thursday.ApplicationS
import kotlin.concurrent.thread

class MediaPlay_wongwong {
    val mediaPlayer = MediaPlayer()
    fun OK() {
        thread {
            if (!mediaPlayer.isPlaying) {
                mediaPlayer.start()
                println("开始播放")
            }
        }

    }

    fun NO() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.reset()
            initMediaPlayer()
            println("停止播放")
        }
    }

    fun initMediaPlayer() {
        //得到AssetManager
        val afd = ApplicationS.context.getAssets().openFd("didi.mp3")
        //设置音源
        mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        mediaPlayer.prepare()
    }

    fun onDestroy() {
        mediaPlayer.stop()
        mediaPlayer.release()
    }
}

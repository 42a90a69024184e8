/*
 * Turns a content Uri into an ffmpeg SAF parameter and runs ffprobe on it synchronously, returning
 * the parsed format and stream information.
 */
package org.evvora.autocaptions.utils

import android.content.Context
import android.net.Uri
import com.antonkarpenko.ffmpegkit.FFmpegKitConfig
import com.antonkarpenko.ffmpegkit.FFprobeKit
import com.antonkarpenko.ffmpegkit.MediaInformation

/**
 * Reads the format and streams of a media Uri with ffprobe.
 */
abstract class MediaInfoProvider {
    companion object {
        /**
         * Returns null when ffprobe produces no media information.
         */
        fun getMediaInformation(context: Context, uri: Uri): MediaInformation? {
            // The SAF parameter lets ffprobe open the Uri through a file descriptor rather than a
            // file path.
            val safPath = FFmpegKitConfig.getSafParameterForRead(context, uri)
            return FFprobeKit.getMediaInformation(safPath).mediaInformation
        }
    }
}

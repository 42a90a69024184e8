package org.evvora.autocaptions.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.antonkarpenko.ffmpegkit.FFmpegKit
import com.antonkarpenko.ffmpegkit.FFmpegKitConfig
import com.antonkarpenko.ffmpegkit.FFprobeKit
import com.antonkarpenko.ffmpegkit.MediaInformation
import com.antonkarpenko.ffmpegkit.ReturnCode
import java.io.File
import java.util.concurrent.TimeUnit

abstract class VideoFrameExtractor {
    companion object {

        fun getDurationMillis(uri: String): Long {
            val session = FFprobeKit.getMediaInformation(uri)
            val mediaInfo = session.mediaInformation
            // With no probed duration the result is 0, so a -1 request then seeks to the start.
            return if (mediaInfo != null && mediaInfo.duration != null) {
                val durationInSeconds = mediaInfo.duration.toDouble()
                // Fractional seconds are dropped before conversion: 12.9 s gives 12000 ms.
                TimeUnit.SECONDS.toMillis(durationInSeconds.toLong())
            } else {
                0L
            }
        }

        /**
         * Extracts a single frame from the specified video file as a Bitmap.
         *
         * @param context The context of the application.
         * @param videoFilePath The URI of the video.
         * @param timeMillis The time in milliseconds of the frame to capture, or -1 for the middle of the video.
         * @return The extracted frame paired with the video duration (0 unless [timeMillis] is -1),
         * or null if the extraction fails.
         */
        fun extractFrame(
            context: Context,
            videoFilePath: Uri,
            timeMillis: Long
        ): Pair<Bitmap?, Long>? {
            // Declared outside try so finally can delete it. It stays null if createTempFile
            // throws.
            var tempFile: File? = null
            var safPathForRead: String
            return try {
                // Create a temporary file to hold the extracted frame.
                tempFile = File.createTempFile("temp_frame_", ".jpg", context.cacheDir)
                val outputPath = tempFile.absolutePath
                safPathForRead = FFmpegKitConfig.getSafParameterForRead(context, videoFilePath)
                val duration: Long
                var timeStampMillis = timeMillis
                // -1 means the middle frame. For example, a probed 12000 ms gives a seek to 6000
                // ms. Explicit times report a duration of 0.
                if (timeStampMillis == -1L) {
                    duration = getDurationMillis(safPathForRead)
                    timeStampMillis = duration / 2
                } else {
                    duration = 0
                }

                // Converts milliseconds to decimal seconds for -ss, e.g. 6000 ms becomes 6.0.
                val startTimeSeconds = timeStampMillis.toDouble() / 1000

                // Construct the FFmpeg command. This command extracts a single frame at a specific time.
                // -ss: sets the start time for the input.
                // -i: specifies the input video file.
                // -vframes 1: tells ffmpeg to output only one video frame.
                // -y: overwrites the output file if it already exists.
                val command =
                    "-ss $startTimeSeconds -i ${
                        FFmpegKitConfig.getSafParameterForRead(
                            context,
                            videoFilePath
                        )
                    } -vframes 1 -vsync 0 -y $outputPath"

                // Execute the command.
                val session = FFmpegKit.execute(command)

                // Check if the command was successful.
                if (ReturnCode.isSuccess(session.returnCode)) {
                    // If successful, decode the output file into a Bitmap.
                    val bitmap = BitmapFactory.decodeFile(outputPath)

                    // Return the bitmap together with the duration.
                    bitmap?.let {
                        // A null decode result yields null, the same as an FFmpeg failure.
                        Pair(
                            it, duration
                        )
                    }
                } else {
                    // If the command failed, return null.
                    null
                }
            } catch (e: Exception) {
                // Handle any exceptions during the file operations.
                PosthogTracker.trackError(
                    "VideoFrameExtractor", "extractMiddleFrameToBitmap()", e.toString()
                )
                // Any exception is reported and turned into null. The finally block still deletes
                // the temp file. The bitmap is fully decoded before deletion.
                null
            } finally {
                // Always ensure the temporary file is deleted.
                tempFile?.delete()
            }
        }

        /**
         * Returns null when ffprobe produces no media information.
         */
        fun getMediaInfo(context: Context, videoFilePath: Uri): MediaInformation? {
            val safPath = FFmpegKitConfig.getSafParameterForRead(context, videoFilePath)
            val session = FFprobeKit.getMediaInformation(safPath)
            return session.mediaInformation
        }
    }
}

/*
 * Recognizes speech offline. It decodes the first audio track of a URI with MediaExtractor and
 * MediaCodec, feeds the PCM to a Kaldi recognizer, and returns the final result as a one-element
 * list paired with the encoder delay in seconds. call() first blocks until the Kaldi model
 * FutureTask completes. The recognizer is created on the first non-empty decoded buffer so that it
 * uses the sample rate the decoder actually outputs. As presentation time advances against the
 * track duration, progress and partial word counts go to the listener.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.CaptionUtils2;
import org.kaldi.KaldiRecognizer;
import org.kaldi.Model;

public class OfflineRecognizeTask implements ProgressCallable<d.h.p.d_2<List<String>, Double>> {

    private final Context context;
    private ProgressListener listener;
    Uri inputUri;
    private Model model;

    public OfflineRecognizeTask(FutureTask<Model> modelTask, Context context, Uri inputUri) {
        this.context = context;
        this.inputUri = inputUri;
        this.modelTask = modelTask;
        // Stays 0 when the track format has no "encoder-delay" key.
        encoderDelay = 0;
    }

    @Override
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public d.h.p.d_2<List<String>, Double> call() throws Exception {
        model = modelTask.get();
        StringBuilder sb = new StringBuilder();
        MediaExtractor mediaExtractor = new MediaExtractor();
        ParcelFileDescriptor parcelFileDescriptor = null;
        // The flag picks between the URI's string form and a descriptor from the content resolver;
        // the descriptor is closed in finally.
        if (CaptionUtils.languagesDisabled) {
            mediaExtractor.setDataSource(inputUri.toString());
        } else {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(inputUri, "r");
            mediaExtractor.setDataSource(parcelFileDescriptor.getFileDescriptor());
        }
        int i = 0;
        MediaCodec decoder = null;
        int trackCount = mediaExtractor.getTrackCount();
        int sampleRate = 0;
        long duration = 0;
        // Selects the first track whose MIME type contains "audio", and later audio tracks are
        // ignored. With no audio track, decoder stays null and the throw inside the try still
        // releases the extractor.
        while (true) {
            if (i >= trackCount) break;
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString("mime");
            if (mime.contains("audio")) {
                sampleRate = mediaFormat.getInteger("sample-rate");
                mediaExtractor.selectTrack(i);
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(mediaFormat, null, null, 0);
                duration = mediaFormat.getLong("durationUs");
                if (mediaFormat.containsKey("encoder-delay"))
                    encoderDelay = ( mediaFormat.getInteger("encoder-delay") / (double)sampleRate);
                break;
            }
            i++;
        }
        try {
        if (decoder == null)
            throw new Exception("RecognizeOfflineCallable decoder == null");


        KaldiRecognizer recognizer = null;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        decoder.start();
        boolean first_time = true;
        int oldPercent = 0;
        listener.reportPartialResult(0,"0");
        // Each pass queues at most one input sample and drains at most one output buffer, with a
        // 500 µs timeout for each. An interrupt leads to the same final-result step as end of
        // stream.
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            // Read before readSampleData so the queued buffer carries its own timestamp.
            long time = mediaExtractor.getSampleTime();
            int inputBufIndex = decoder.dequeueInputBuffer(500L);
            if (inputBufIndex >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(inputBufIndex);
                int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                if (sampleSize >= 0) {
                    decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, time, 0);
                    mediaExtractor.advance();
                } else {
                    // Once the extractor has no more samples, an empty buffer flagged
                    // end-of-stream tells the decoder to flush.
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
            int outputBufIndex = decoder.dequeueOutputBuffer(info, 500L);
            if (outputBufIndex >= 0) {
                MediaFormat bufferFormat = decoder.getOutputFormat(outputBufIndex);
                ByteBuffer outBuffer = decoder.getOutputBuffer(outputBufIndex);
                int size = outBuffer.remaining();

                if (size > 0) {
                    if (first_time) {
                        int sample_rate = bufferFormat.getInteger("sample-rate");
                        // When the decoder's output rate is nonzero and differs from the
                        // container's, both values are logged and the output rate is used for the
                        // recognizer.
                        if (sample_rate != 0 && sampleRate != sample_rate) {
                            CaptionUtils.trackAnalyticsEvent("RecognizeTask",
                                    "sample_rate_stream", String.valueOf(sampleRate));
                            CaptionUtils.trackAnalyticsEvent("RecognizeTask",
                                    "sample_rate_buffer", String.valueOf(sample_rate));
                            sampleRate = sample_rate;
                        }
                        recognizer = new KaldiRecognizer(model, sampleRate);
                        first_time = false;
                    }
                    byte[] bytes = new byte[size];
                    outBuffer.get(bytes);
                    int channel_count = bufferFormat.getInteger("channel-count");
                    // The samples are treated as 16-bit little-endian: the low byte is masked and
                    // the high byte sign-extended. Example: left 256 and right 768 average to 512,
                    // stored as bytes 0x00, 0x02. Writing frame j at 2j never overwrites bytes not
                    // yet read, and halving size makes AcceptWaveform read only the mono prefix.
                    // Other channel counts pass through unchanged.
                    if (channel_count == 2) {
                        // downmix 16-bit stereo samples to mono in place
                        for (int j = 0; j < size / 4; j++) {
                            int s1 = (bytes[4 * j + 0] & 0xff) | (bytes[4 * j + 1] << 8);
                            int s2 = (bytes[4 * j + 2] & 0xff) | (bytes[4 * j + 3] << 8);
                            int avg = (s1 + s2) / 2;
                            bytes[2 * j + 1] = (byte) ((avg >> 8) & 0xff);
                            bytes[2 * j + 0] = (byte) (avg & 0xff);
                        }
                        size = size / 2;
                    }
                    recognizer.AcceptWaveform(bytes, size);
                }
                decoder.releaseOutputBuffer(outputBufIndex, false);
                if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    break;
                } else {
                    // Example: 30,000,000 µs into a 120,000,000 µs track gives 25. A word count is
                    // sent only when the percentage rises; otherwise the update carries null text.
                    int newPercent = (int) ((float)info.presentationTimeUs / duration * 100);
                    if (newPercent > oldPercent) {
                        if (recognizer != null) {
                            int wordsCount = CaptionUtils2.countPartialWords(recognizer.PartialResult());
                            listener.reportPartialResult((int)((float)info.presentationTimeUs / duration * 100), String.valueOf(wordsCount));
                        }
                        oldPercent = newPercent;
                    } else {
                        listener.reportPartialResult((int)((float)info.presentationTimeUs / duration * 100),null);
                    }
                }
            }
        }

        // Taken after the loop, so it covers all audio fed, including a run cut short by
        // interrupt.
        sb.append(recognizer.FinalResult());

        decoder.stop();
        return d.h.p.d_2.a(Collections.singletonList(sb.toString()), encoderDelay);
        } finally {
            // Runs on success and failure alike, releasing the codec, extractor and descriptor
            // that call() acquired.
            if (decoder != null)
                decoder.release();
            mediaExtractor.release();
            if (parcelFileDescriptor != null)
                parcelFileDescriptor.close();
        }
    }
    double encoderDelay;
    /**
     * Supplies the Kaldi model; call() blocks on it before opening the input.
     */
    FutureTask<Model> modelTask;
}

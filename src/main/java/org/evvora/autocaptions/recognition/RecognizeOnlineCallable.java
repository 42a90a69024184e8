/*
 * Decodes the first audio track of a media URI and streams it as 16-bit mono PCM to a
 * SpeechTranscriber session for online recognition. call() first blocks on the setup task for the
 * subscription key, then pulls samples through MediaExtractor and MediaCodec. Recognition starts
 * only when the first non-empty decoded buffer reveals the output sample rate. After end of stream
 * or an interrupt, call() closes the push stream, waits for the session to finish, collects the
 * text and releases the decoder, extractor and descriptor. The result pairs that text with the
 * track's encoder delay in seconds.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.util.Pair;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.SpeechTranscriber;

public class RecognizeOnlineCallable implements ProgressCallable<Pair<List<String>, Double>> {

    private final Context context;
    Uri uri;
    /**
     * Track duration in microseconds, passed to the session when recognition starts.
     */
    long durationUs = 0;
    /**
     * Encoder delay in seconds; it stays 0.0 when the format does not report one.
     */
    double encoderDelay;

    private String language;
    private FutureTask<String> resultTask;
    SpeechTranscriber session;
    PushAudioInputStream pushStream;
    private ProgressCallable.ProgressListener callback;
    private List<String> recognizedText;


    public RecognizeOnlineCallable(FutureTask<String> resultTask, Context context, Uri uri, String language) {
        this.resultTask = resultTask;
        this.context = context;
        this.uri = uri;
        this.language = language;
        encoderDelay = 0.0;
    }


    @Override
    public void setListener(ProgressCallable.ProgressListener listener) {
        callback = listener;
    }

    @Override
    public Pair<List<String>, Double> call() throws Exception{
        // Blocks until the key task finishes; a failure of that task surfaces here as an
        // ExecutionException.
        String subscriptionKey = resultTask.get();

        session = new SpeechTranscriber(context, subscriptionKey, language);
        // The progress listener must be set through setListener before call() runs, or it never
        // reaches the session.
        session.setListener(callback);

        MediaExtractor extractor = new MediaExtractor();
        ParcelFileDescriptor pfd = null;
        // When languagesDisabled is set, the URI string is used as a path; otherwise the URI is
        // opened through the content resolver, and the descriptor stays open until the end of
        // call().
        if (CaptionUtils.languagesDisabled) {
            extractor.setDataSource(uri.toString());
        } else {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            extractor.setDataSource(pfd.getFileDescriptor());
        }

        MediaCodec decoder = null;
        int sampleRate = 0;

        // Only the first audio track is decoded; the loop stops looking once it finds one.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            // only audio tracks are supported
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.contains ("audio")) continue;

            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

            extractor.selectTrack(i);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
            if (format.containsKey(MediaFormat.KEY_ENCODER_DELAY))
                encoderDelay = (double) format.getInteger(MediaFormat.KEY_ENCODER_DELAY) / sampleRate;
            break;
        }
        // A source with no audio track ends here.
        if (decoder == null) {
            throw new Exception("RecognizeOnlineCallable decoder == null");
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean isFirstBuffer = true;
        decoder.start();
        // Interruption is checked once per pass, so cancelling the future ends decoding early.
        while (!Thread.currentThread().isInterrupted()) {
            long presentationTimeUs = extractor.getSampleTime();
            // The timeout is in microseconds, so both dequeues return quickly and the loop
            // alternates between feeding and draining the decoder.
            int inp_index = decoder.dequeueInputBuffer(500);
            if (inp_index >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffer(inp_index);
                int chunkSize = extractor.readSampleData(inputBuffer, 0);
                if (chunkSize >= 0) {
                    decoder.queueInputBuffer(inp_index, 0, chunkSize, presentationTimeUs, 0);
                    extractor.advance();
                } else {
                    // Once the extractor has no more samples, the end-of-stream flag tells the
                    // decoder to flush.
                    decoder.queueInputBuffer(inp_index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
            int outputBufIndex = decoder.dequeueOutputBuffer(info, 500);
            // Negative results, such as try-again or a format change, carry no data.
            if (outputBufIndex < 0) {
                continue;
            }

            MediaFormat info2 = decoder.getOutputFormat(outputBufIndex);
            ByteBuffer outBuf = decoder.getOutputBuffer(outputBufIndex);
            int remaining = outBuf.remaining();
            if (remaining > 0) {
                int bufferSampleRate;
                // Recognition starts here rather than before the loop because the stream format
                // needs the decoded rate, which can differ from the container's.
                if (isFirstBuffer) {
                    bufferSampleRate = info2.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // prefer the decoded buffer's sample rate when it differs from the stream's
                    if (bufferSampleRate != 0 && sampleRate != bufferSampleRate) {
                        // The mismatch is recorded as two analytics events.
                        CaptionUtils.trackAnalyticsEvent("RecognizeTaskOnline","sample_rate_stream",String.valueOf(sampleRate));
                        CaptionUtils.trackAnalyticsEvent("RecognizeTaskOnline","sample_rate_buffer",String.valueOf(bufferSampleRate));
                    } else {
                        bufferSampleRate = sampleRate;
                    }

                    // The format is fixed to one channel because every buffer written below is
                    // mono or mixed down to mono.
                    AudioStreamFormat format = AudioStreamFormat.getWaveFormatPCM(bufferSampleRate, (short) 16, (short) 1);
                    pushStream = AudioInputStream.createPushStream(format);
                    AudioConfig audioConfig = AudioConfig.fromStreamInput(pushStream);
                    session.startRecognition(audioConfig, durationUs);

                    session.startContinuous();

                    isFirstBuffer = false;
                } else {
                    bufferSampleRate = sampleRate;
                }
                final byte[] buffer = new byte[remaining];
                outBuf.get(buffer);
                // The channel count is read for every buffer; with one channel the bytes are
                // written exactly as decoded.
                int sc = info2.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                final byte[] buf;
                if (sc > 1) {
                    // mix multichannel 16-bit samples down to mono
                    buf = new byte[buffer.length / (2 * sc) * 2];
                    int n = 0;
                    // Each frame holds one little-endian 2-byte sample per channel, and averaging
                    // gives one 2-byte mono sample. For example, L=1000 and R=-2000 give -500.
                    for (int i = 0; i < buf.length / 2; i++, n += 2 * sc) {
                        int pcm = 0;
                        for (int c = 0; c < sc; c++) {
                            pcm += (buffer[n + 2 * c + 1] << 8) | ((int) buffer[n + 2 * c] & 0xff);
                        }
                        pcm /= sc;
                        buf[i * 2 + 1] = (byte) ((pcm >> 8) & 0xff);
                        buf[i * 2] = (byte) (pcm & 0xff);
                    }
                } else {
                    buf = buffer;
                }

                pushStream.write(buf);
                // After the first buffer, this keeps the rate chosen there.
                sampleRate = bufferSampleRate;
            }
            // Each output buffer must be returned before the decoder can reuse it for more output.
            decoder.releaseOutputBuffer(outputBufIndex, false);
            // The loop ends on the decoder's end-of-stream output.
            if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                break;
            }
        }
        // Closing the stream marks the end of input so the session can finish; pushStream is still
        // null if no non-empty buffer was decoded.
        if (pushStream != null) pushStream.close();

        //wait for recognition
        while(session.isRunning()) {
            // Polls once a second; an interrupt stops the wait early, and results are collected
            // anyway.
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                break;
            }

            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }


        session.stopContinuous();
        pushStream = null;

        // Results are read before the recognizer is released.
        recognizedText = session.getResultsAndCharge();
        session.releaseRecognizer();

        decoder.stop();
        decoder.release();
        extractor.release();

        // The descriptor exists only in the content-resolver branch, so only that branch closes
        // it.
        if (!CaptionUtils.languagesDisabled) pfd.close();
        return Pair.create(recognizedText, encoderDelay);
    }


}

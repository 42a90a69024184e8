/*
 * Streams a URI's decoded audio to a cloud speech recognizer through SpeechRecognitionManager.
 * call() gets the key, creates the session bound to the listener, and runs an extractor/decoder
 * loop that writes 16-bit mono PCM into a push stream. The push stream and recognition start on
 * the first non-empty decoded buffer, using the decoded sample rate and the track duration. After
 * end of stream the push stream is closed, and call() polls the session once per second until it
 * stops running. It then stops recognition and collects the results before releasing the session,
 * decoder and extractor. setListener must come before call(), because the listener is handed to
 * the session at its creation.
 */
package app.recognition;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.FutureTask;

import j0.Pair2;
import org.evvora.autocaptions.utils.AppUtils;
import org.evvora.autocaptions.utils.SpeechRecognitionManager;

public class OnlineRecognizeTask implements AppTask<Pair2<List<String>, Double>> {
    private FutureTask<String> keyTask;
    private final Context context;
    Uri audioUri;
    private AppTask.ProgressListener2 listener;
    /**
     * Created lazily with the session start and stays null if no audio was decoded.
     */
    PushAudioInputStream pushStream;
    SpeechRecognitionManager session;
    /**
     * Taken from the selected track and passed to session.start.
     */
    long durationUs = 0;
    private String region;
    private List<String> results;

    public OnlineRecognizeTask(FutureTask<String> keyTask, Context context, Uri uri, String region) {
        this.keyTask = keyTask;
        this.context = context;
        audioUri = uri;
        this.region = region;
    }

    @Override
    public void setListener(AppTask.ProgressListener2 listener) {
        this.listener = listener;

    }

    @Override
    public Pair2<List<String>, Double> call() throws Exception {
        String key = keyTask.get();
        session = new SpeechRecognitionManager(context, key, region);
        session.setResultListener(listener);
        MediaExtractor extractor = new MediaExtractor();
        ParcelFileDescriptor pdf = null;
        // With languageListsDisabled set, the URI string is handed to the extractor. Otherwise a
        // read-only descriptor stays open until cleanup.
        if (AppUtils.languageListsDisabled) {
            String uriString = audioUri.toString();
            extractor.setDataSource(uriString);
        } else {
            pdf = context.getContentResolver().openFileDescriptor(audioUri, "r");
            extractor.setDataSource(pdf.getFileDescriptor());
        }
        int i;
        MediaCodec decoder = null;
        int n = extractor.getTrackCount();
        int sampleRateStream = 0;
        // Uses the first track whose MIME type contains "audio". With none, decoder stays null and
        // call() throws.
        for (i = 0; i < n; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.contains("audio")) {
                continue;
            }
            sampleRateStream = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            extractor.selectTrack(i);
            decoder = MediaCodec.createDecoderByType(mime);
            if (format.containsKey("encoder-delay")) {
                format.setInteger("encoder-delay", 0);
            }
            decoder.configure(format, null, null, 0);
            this.durationUs = format.getLong("durationUs");
            break;
        }
        if (decoder == null) {
            throw new Exception("RecognizeOnlineCallable decoder == null");
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        decoder.start();
        // Stays 1 until the first non-empty decoded buffer, so the push stream and session are
        // started exactly once.
        int ready = 1;
        // Ends on the end-of-stream flag or on interrupt. Both paths continue to the cleanup
        // below.
        while (!Thread.currentThread().isInterrupted()) {
            int sampleSize;
            long presentationTimeUs = extractor.getSampleTime();

            // Queues at most one input buffer per pass, waiting up to 500 µs. An exhausted
            // extractor gets an empty end-of-stream buffer.
            int bufferIndex = decoder.dequeueInputBuffer(500);
            if (bufferIndex >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(bufferIndex);
                sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize >= 0) {
                    decoder.queueInputBuffer(bufferIndex, 0, sampleSize, presentationTimeUs, 0);
                    extractor.advance();
                } else {
                    decoder.queueInputBuffer(bufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            }
            // Negative indices restart the loop without releasing a buffer.
            bufferIndex = decoder.dequeueOutputBuffer(info, 500L);
            if (bufferIndex < 0) {
                continue;
            }
            MediaFormat format = decoder.getOutputFormat(bufferIndex);
            ByteBuffer buffer = decoder.getOutputBuffer(bufferIndex);
            int remainingLimit = buffer.remaining();
            if (remainingLimit  > 0) {
                if (ready != 0) {
                    ready = 0;
                    // The decoded buffer's rate wins over the container's when they differ
                    int sampleRateBuffer = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (sampleRateBuffer != 0 && sampleRateStream != sampleRateBuffer) {
                        AppUtils.logEvent("RecognizeTaskOnline", "sample_rate_stream", String.valueOf(sampleRateStream));
                        AppUtils.logEvent("RecognizeTaskOnline", "sample_rate_buffer", String.valueOf(sampleRateBuffer));
                        sampleRateStream = sampleRateBuffer;
                    }
                    // The stream is declared as 16-bit mono at the chosen rate, which matches the
                    // downmixed bytes written below. session.start must run before
                    // startRecognition.
                    pushStream = AudioInputStream.createPushStream(AudioStreamFormat.getWaveFormatPCM(sampleRateStream, (short) 16, (short) 1));
                    AudioConfig audioConfig = AudioConfig.fromStreamInput(pushStream);
                    session.start(audioConfig, this.durationUs);
                    session.startRecognition();
                }

                byte[] data = new byte[remainingLimit];
                buffer.get(data);

                // Downmix 16-bit multichannel audio to mono by averaging all channels
                int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (channels > 1) {
                    byte[] monoData = new byte[(remainingLimit / (2 * channels)) * 2];
                    // Runs once per frame, turning each little-endian frame of 2-byte samples
                    // into one 2-byte sample. Example: 4096 stereo bytes give 1024 frames in a
                    // 2048-byte array; left 1000 with right -3000 gives -1000. i is reused because
                    // the track loop is finished.
                    for (i = 0; i < monoData.length / 2; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) {
                            int base = (i * channels + c) * 2;
                            sum += (data[base + 1] << 8) | (data[base] & 0xff);
                        }
                        int monoValue = sum / channels;
                        monoData[i * 2 + 1] = (byte) ((monoValue >> 8) & 0xff);
                        monoData[i * 2 + 0] = (byte) (monoValue & 0xff);
                    }
                    data = monoData;
                }

                // Buffers are written in decode order, either downmixed or unchanged when there is
                // a single channel.
                pushStream.write(data);
            }
            decoder.releaseOutputBuffer(bufferIndex, false);
            if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                break;
            }
        }

        // Closing the push stream marks the end of audio, so the session can finish and stop
        // running.
        if (pushStream != null) {
            pushStream.close();
        }
        // Waits without a time limit until the session stops or this thread is interrupted.
        while (session.isRunning()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                break;
            }
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
        }
        session.stopRecognition();
        pushStream = null;
        // Results are collected before releaseRecognizer, which runs before the codec is torn
        // down.
        results = session.finishAndGetResults();
        session.releaseRecognizer();
        decoder.stop();
        decoder.release();
        extractor.release();
        // The descriptor exists only in the content-resolver branch.
        if (!AppUtils.languageListsDisabled) {
            pdf.close();
        }
        return Pair2.create(results, 0.0);
    }
}

/*
 * Decodes the audio track of a URI with MediaExtractor and MediaCodec, feeds it as 16-bit mono PCM
 * to a VoskRecognizer, and returns the whole recognition as one JSON string. call() first blocks
 * on the model future. It then runs one loop that pushes compressed samples into the decoder and
 * pulls decoded buffers out. The recognizer is created on the first non-empty decoded buffer, so
 * it uses the decoded sample rate. Each finished utterance is parsed into a VoskResultModel; after
 * end of stream the final result is added and buildResultJson merges them all. setListener must be
 * called before call(), because progress is reported through the listener without a null check.
 */
package app.recognition;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import j0.Pair2;
import org.evvora.autocaptions.offlinelanguages.Result;
import org.evvora.autocaptions.offlinelanguages.VoskResultModel;
import org.evvora.autocaptions.utils.AppUtils;
import org.vosk.Model;
import ra.VoskRecognizer;

public class OfflineRecognizeTask implements AppTask<Pair2<List<String>, Double>> {
    private final Context context;
    Uri audioUri;
    /**
     * Resolved only inside call(), which blocks until the model is available; a failure in that
     * future surfaces from call() as an ExecutionException.
     */
    FutureTask<Model> modelTask;
    private Model model;
    private AppTask.ProgressListener2 listener;

    public OfflineRecognizeTask(FutureTask<Model> model, Context context, Uri uri) {
        this.context = context;
        audioUri = uri;
        this.modelTask = model;
    }

    /**
     * Concatenates the word lists in order and joins the texts with single spaces, then trims the
     * result. Entries with a null word list or empty text are dropped, so texts "hello", "",
     * "world" give "hello world". The merged model is serialized with the caller's mapper.
     */
    private String buildResultJson(ObjectMapper mapper, List<VoskResultModel> resultList) throws JsonProcessingException {
        List<Result> resultStringResult = new ArrayList<>();
        StringBuilder resultStringText = new StringBuilder();
        for (VoskResultModel model: resultList) {
            if (model.getResult() != null && model.getText().length() > 0) {
                resultStringResult.addAll(model.getResult());
                resultStringText.append(model.getText()).append(" ");
            }
        }
        String textString = resultStringText.toString().trim();
        VoskResultModel finalResult = new VoskResultModel();
        finalResult.setResult(resultStringResult);
        finalResult.setText(textString);
        return mapper.writeValueAsString(finalResult);
    }

    @Override
    public void setListener(AppTask.ProgressListener2 listener) {
        this.listener = listener;
    }

    @Override
    public Pair2<List<String>, Double> call() throws Exception {
        VoskRecognizer recognizer = null;
        model = modelTask.get();

        MediaExtractor extractor = new MediaExtractor();
        ParcelFileDescriptor pdf = null;
        // With languageListsDisabled set, the URI string goes straight to the extractor. Otherwise
        // a read-only descriptor is opened through the content resolver; it stays open until the
        // end of call(), after the extractor is released.
        if (AppUtils.languageListsDisabled) {
            String uriString = audioUri.toString();
            extractor.setDataSource(uriString);
        } else {
            pdf = context.getContentResolver().openFileDescriptor(audioUri, "r");
            extractor.setDataSource(pdf.getFileDescriptor());
        }

        MediaCodec decoder = null;
        int n = extractor.getTrackCount();
        int sampleRate2 = 0;
        long duration_us = 0;
        // Only the first track whose MIME type contains "audio" is used. Its container sample rate
        // and duration are recorded, and the loop stops there. If no such track exists, decoder
        // stays null and call() throws.
        for (int i = 0; i < n; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.contains("audio")) {
                continue;
            }
            sampleRate2 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            extractor.selectTrack(i);
            decoder = MediaCodec.createDecoderByType(mime);
            if (format.containsKey("encoder-delay")) {
                format.setInteger("encoder-delay", 0);
            }
            decoder.configure(format, null, null, 0);
            // The track duration is the denominator of every progress percentage below.
            duration_us = format.getLong("durationUs");
            break;
        }
        if (decoder == null) {
            throw new Exception("RecognizeOfflineCallable decoder == null");
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        decoder.start();
        // Stays 1 until the first non-empty decoded buffer, when the recognizer is built exactly
        // once.
        int ready = 1;
        listener.onProgress(0, "0");
        int resultWords = 0;
        List<VoskResultModel> resultList = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        // Lets recognizer JSON that carries fields absent from VoskResultModel still parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        int prevProgress = 0;
        // Ends on the end-of-stream output flag or on thread interrupt. Either way it falls
        // through to the final-result and cleanup steps, so an interrupted run still returns what
        // was recognized so far.
        while (!Thread.currentThread().isInterrupted()) {
            int sampleSize;
            long presentationTimeUs = extractor.getSampleTime();

            // Each pass queues at most one input buffer, waiting up to 500 µs. A negative
            // readSampleData means the extractor is exhausted, and an empty end-of-stream buffer
            // is queued instead.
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
            // Negative indices (no output yet, format or buffer changes) restart the loop without
            // releasing anything.
            bufferIndex = decoder.dequeueOutputBuffer(info, 500L);
            if (bufferIndex < 0) {
                continue;
            }
            MediaFormat format2 = decoder.getOutputFormat(bufferIndex);
            ByteBuffer buffer = decoder.getOutputBuffer(bufferIndex);
            sampleSize = buffer.remaining();
            if (sampleSize > 0) {
                if (ready != 0) {
                    ready = 0;
                    // The decoded buffer's rate wins over the container's when they differ
                    int sampleRate = format2.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (sampleRate != 0 && sampleRate2 != sampleRate) {
                        AppUtils.logEvent("RecognizeTask", "sample_rate_stream", String.valueOf(sampleRate2));
                        AppUtils.logEvent("RecognizeTask", "sample_rate_buffer", String.valueOf(sampleRate));
                        sampleRate2 = sampleRate;
                    }
                    recognizer = new VoskRecognizer(model, sampleRate2);
                }
                byte[] data = new byte[sampleSize];
                buffer.get(data);

                // Downmix 16-bit multichannel audio to mono in place by averaging all channels
                int channels = format2.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (channels > 1) {
                    // Each frame holds one little-endian 2-byte sample per channel. Sample i is
                    // written at bytes 2i and 2i+1, which never overtakes reading at 2i * channels,
                    // so the conversion can happen in place. Example: 4096 stereo bytes give 1024
                    // frames and 2048 mono bytes; left 1000 with right -3000 gives -1000.
                    for (int i = 0; i < sampleSize / (2 * channels); i++) {
                        int result = 0;
                        for (int c = 0; c < channels; c++) {
                            result += (data[(i * channels + c) * 2 + 1] << 8) | (data[(i * channels + c) * 2] & 0xff);
                        }
                        result /= channels;
                        data[i * 2 + 1] = (byte)((result >> 8) & 0xff);
                        data[i * 2 + 0] = (byte)(result & 0xff);
                    }
                    sampleSize = sampleSize / (2 * channels) * 2;
                }

                // True only when the recognizer has completed an utterance, so getResult is read
                // just then. resultWords counts the words of kept results and is shown as progress
                // text.
                if (recognizer.acceptWaveForm(data, sampleSize)) {
                    String responseVosk = recognizer.getResult();
                    VoskResultModel result = mapper.readValue(responseVosk, VoskResultModel.class);
                    if (result.getResult() != null) {
                        resultWords += result.getResult().size();
                        resultList.add(result);
                    }
                }
            }
            // Empty buffers are released too, so the decoder can reuse every slot.
            decoder.releaseOutputBuffer(bufferIndex, false);
            if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                break;
            }
            // Progress is the percentage of decoded time over the track duration: 30,000,000 µs of
            // 120,000,000 µs gives 25. A rise with a recognizer present reports the word count;
            // any pass with no rise reports null text.
            int progress = (int) (((float) info.presentationTimeUs / duration_us) * 100);
            if (progress > prevProgress) {
                prevProgress = progress;
                if (recognizer != null) {
                    int progressDisplay = (int) (((float) info.presentationTimeUs / duration_us) * 100);
                    listener.onProgress(progressDisplay, String.valueOf(resultWords));
                }
            } else {
                int progressDisplay = (int) (((float) info.presentationTimeUs / duration_us) * 100);
                listener.onProgress(progressDisplay, null);
            }
        }

        // getFinalResult returns whatever audio is still pending as a last utterance. It is added
        // without a null check, and buildResultJson filters it. If no audio was ever decoded, the
        // recognizer is null and nothing is added.
        if (recognizer != null) {
            String responseVosk = recognizer.getFinalResult();
            recognizer.close();
            VoskResultModel result = mapper.readValue(responseVosk, VoskResultModel.class);
            resultList.add(result);
        }

        String responseVosk = buildResultJson(mapper, resultList);

        decoder.stop();
        decoder.release();
        extractor.release();
        // The descriptor exists only in the content-resolver branch, so it is closed only then.
        if (!AppUtils.languageListsDisabled) {
            pdf.close();
        }
        // One-element list holding the merged JSON; the second value is always 0.0.
        return Pair2.create(Collections.singletonList(responseVosk), 0.0);
    }
}

/*
 * Marks sentence breaks in text with an ONNX Runtime model picked by language name. The
 * constructor resolves the model file and opens one session. restorePunctuation pads the text's
 * UTF-8 bytes and runs that session on them. toProbabilities then turns output channel 0 into
 * per-byte scores, and bytes scoring above a threshold are overwritten with a period.
 */
package punctuation;

import ai.onnxruntime.NodeInfo;
import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.OrtUtil;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;

import modelassets.AssetModelLoader;

public class PunctuationRestorer {

    private OrtEnvironment      env;
    private OrtSession          session;

    /**
     * Russian and English load bundled asset models, and any other name reads from the
     * downloader's directory, so "German" resolves to that path plus /german.onnx. Throws
     * IOException when the resolved file does not exist.
     */
    public PunctuationRestorer(Context context, String language) throws IOException {
        String sModelPath = null;
        if ((language.equals("Russian"))) {
            sModelPath = AssetModelLoader.getModelDir(context, "model-android-ru", "model-ru") + "/ru.onnx";
        } else if (!language.equals("English")) {
            LanguageModelsDownloader downloader = new LanguageModelsDownloader(context);
            sModelPath = downloader.getPath(language) + "/" + language.toLowerCase() + ".onnx";
        } else {
            sModelPath = AssetModelLoader.getModelDir(context, "model-android-en", "model-en") + "/en.onnx";
        }
        if (sModelPath == null) {
            new Exception("no split modelPath");
        }

        String dataPath = sModelPath;
        File f = new File(dataPath);
        if (!f.exists()) {
            throw new IOException("no split model file");
        } else {
            env = OrtEnvironment.getEnvironment();
            if (env == null) {
                new Exception("getEnvironment null");
            }

            OrtSession.SessionOptions options = new OrtSession.SessionOptions();
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.BASIC_OPT);
            session = env.createSession(f.getPath(), options);
            if (session == null) {
                new Exception("createSession null");
            }
        }
    }
    /**
     * Takes a sigmoid of channel 0 at each position of the first batch row and floors it at 0.1.
     * For example, logit 0 gives 0.5 and logit -5 gives 0.1.
     */
    static double[] toProbabilities(float[][][] logits_2d) {
        double[] probabilities = new double[logits_2d[0].length];
        double[] sigmaProbabilities = new double[logits_2d[0].length];

        for (int i = 0; i < probabilities.length; i++) {
            probabilities[i] = Math.max(0.1d, 1.0d / (1.0d + Math.exp(-logits_2d[0][i][0])));
            sigmaProbabilities[i] = Math.max(0.1d, 1.0d / (1.0d + Math.exp(-logits_2d[0][i][1])));
        }

        return probabilities;
    }
    public String restorePunctuation(String text) throws OrtException {

        byte[] original = text.getBytes(StandardCharsets.UTF_8);

        // Rounds to an even length of at least the byte count plus 10. For example, 10 bytes give
        // round(10.2)*2 = 20 and 11 bytes give round(10.7)*2 = 22, leaving 5 or 6 trailing zeros.
        int size = (int) (Math.round((original.length + 10.4) / 2) * 2);

        byte[] bytes = new byte[size];
        String[] words = text.split(" ");
        int[] wordLevelLengths = new int[words.length];

        for (int i = 0; i < words.length; i++) {
            wordLevelLengths[i] = words[i].getBytes(StandardCharsets.UTF_8).length;
        }

        // The model input carries the text after 5 leading zero bytes
        System.arraycopy(original, 0, bytes, 5, original.length);

        Map<String, OnnxTensor> inputs = new HashMap<>();
        // Only the first declared model input is fed, with shape [1, size].
        NodeInfo inputMeta = session.getInputInfo().values().iterator().next();
        Object data = OrtUtil.reshape(bytes, new long[] { 1, size });
        try (OnnxTensor inputTensor = OnnxTensor.createTensor(env, data)) {
            inputs.put(inputMeta.getName(), inputTensor);
            try (OrtSession.Result results = session.run(inputs)) {
                if (results != null) {
                    float[][][] splits = (float[][][]) results.get(0).getValue();
                    double[] probabilities = toProbabilities(splits);
                    double[] predictions = new double[original.length];
                    // Skipping the 5 padding positions makes predictions[i] match byte i of the
                    // text, so the output must span at least the byte count plus 5.
                    System.arraycopy(probabilities, 5, predictions, 0, original.length);
                    for (int i = 0; i < predictions.length - 1; i++) {
                        // A score above 0.81 means a logit above about 1.45. The chosen byte is
                        // replaced by a period rather than followed by one, and the last byte is
                        // never replaced because a period is appended.
                        if (predictions[i] > 0.81) {
                            original[i] = ".".getBytes()[0];
                        }
                    }
                    return new String(original, StandardCharsets.UTF_8) + ".";
                }
            }
        }
        // Reached only when run yields a null result.
        return null;
    }

}

/*
 * Resolves a speech model directory by name and opens it as a Vosk Model. "Russian" and "English"
 * come from bundled assets through AssetModelLoader; every other name is resolved by
 * LanguageModelsDownloader.
 */
package app.recognition;

import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;
import org.vosk.Model;

import models.AssetModelLoader;

public class SetupOfflineCallable implements AppTask<Model> {

    private Context context;
    private final String modelName;

    public SetupOfflineCallable(Context ctx, String name) {
        context = ctx;
        modelName = name;
    }

    @Override
    public void setProgressListener(AppTask.ProgressListener progressListener) {

    }

    @Override
    public Model call() throws Exception {
        String modelPath;
        if (modelName.equals("Russian")) {
            modelPath = AssetModelLoader.extractModel(context, "model-android-ru", "model-ru");
        }
        else if (modelName.equals("English")) {
            modelPath = AssetModelLoader.extractModel(context, "model-android-en", "model-en");
        }
        else
            modelPath = new LanguageModelsDownloader(context).getPath(modelName);

        // A null path returns null rather than throwing, so callers must handle having no model.
        if (modelPath == null)
            return null;

        File file = new File(modelPath);
        // A path that does not exist is reported to analytics and then raised as an exception.
        if (!file.exists())
        {
            Map<String, String> args = new HashMap<>();
            args.put("error", "file does not exist");
            Analytics.trackEvent("SetupOfflineCallable", args);

            throw new Exception("Model not loaded");
        }

        return new Model(modelPath);
    }
}

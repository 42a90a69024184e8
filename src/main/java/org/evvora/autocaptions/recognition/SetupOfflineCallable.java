/*
 * Resolves and loads an offline Kaldi recognition model for a language code. Two codes map to
 * models bundled in the synced assets directory, and any other code asks LanguageModelsDownloader
 * for a path. A null path returns null, and a missing directory logs an analytics event and
 * throws. Otherwise the Model is loaded from the path.
 */
package org.evvora.autocaptions.recognition;

import android.content.Context;

import com.microsoft.appcenter.analytics.Analytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.evvora.autocaptions.offlinelanguages.LanguageModelsDownloader;
import org.kaldi.Assets;
import org.kaldi.Model;

public class SetupOfflineCallable implements ProgressCallable<Model> {
    private Context context;
    private final String language;

    public SetupOfflineCallable(Context context, String language) {
        this.context = context;
        this.language = language;
    }

    /**
     * No progress is reported; the listener is discarded.
     */
    @Override
    public void setListener(ProgressCallable.ProgressListener listener) {
    }

    @Override
    public Model call() throws Exception {
        // Create assets
        File assetDir =  new Assets(context).syncAssets();
        Model model;
        String path;
        if (language.equals("uru-RU")) path = assetDir.toString()+"/model-android-ru";
        else if (language.equals("uen-EN")) path = assetDir.toString()+"/model-android-en";
        else path = new LanguageModelsDownloader(context).getPath(language);

        // A null path means no model location is known for the language, and the caller gets null
        // rather than an exception.
        if (path == null) return null;
        File dic = new File(path);
        if (!dic.exists()) {

            Map<String, String> properties = new HashMap<>();
            properties.put("error", "file does not exist");
            Analytics.trackEvent("SetupOfflineCallable", properties);

            throw new Exception("Model not loaded");
        }
        model = new Model(path);
        return model;
    }
}

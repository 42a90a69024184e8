/*
 * Lists the whisper languages from MediaHelper in a RecyclerView and returns the picked entry to
 * the caller. onCreate sets a canceled result first, so leaving through back or the back button
 * reports RESULT_CANCELED. A tap returns RESULT_OK with the first element of the chosen Pair under
 * whisperLanguageKey and closes the screen.
 */
package org.evvora.autocaptions;

import adapters.LanguageListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.PosthogTracker;

public class SelectWhisperLanguageActivity
        extends AppCompatActivity
        implements View.OnClickListener, LanguageListAdapter.OnTextItemClickListener {

    List languages;
    private ImageButton backButton;

    /**
     * Only list type 5, the whisper list, is supported; any other value throws, and onItemClick
     * applies the same rule.
     */
    private void setupLanguageList(List languages, int languageType) {
        switch (languageType) {
            // Whisper language list
            case 5:
                RecyclerView recyclerAvailableLanguages = findViewById(R.id.recyclerviewAvailableLanguages);
                recyclerAvailableLanguages.setLayoutManager(new LinearLayoutManager(this));
                LanguageListAdapter adapter = new LanguageListAdapter(this, languages, languageType);
                adapter.setListener(this);
                recyclerAvailableLanguages.setAdapter(adapter);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + languageType);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.imageButtonSettingsBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages_whisper);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backButton = findViewById(R.id.imageButtonSettingsBack);
        backButton.setOnClickListener(this);

        languages = MediaHelper.getWhisperLanguageList(this);

        setupLanguageList(languages, 5);
        // This default stays in place unless an item is picked.
        setResult(RESULT_CANCELED);
        PosthogTracker.trackError("SelectWhisperLanguageActivity", "OnCreate", "OK");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position, int languageType) {
        Intent intent = new Intent();

        switch (languageType) {
            case 5:
                // Entries are Pairs whose first element is the String sent back to the caller; the
                // same value is logged.
                PosthogTracker.trackError("SelectWhisperLanguageActivity", "onVclSelected", (String) ((Pair) languages.get(position)).first);
                intent.putExtra(MediaHelper.whisperLanguageKey, (String) ((Pair) languages.get(position)).first);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + languageType);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}

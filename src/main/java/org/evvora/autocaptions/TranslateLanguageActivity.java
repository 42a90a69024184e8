/*
 * Lets the user pick a target language for caption translation, then hands off to
 * RecognizeActivity. onCreate reads the video Uri, source language, mode, optional override,
 * access type, rewarded-ad id and duration from the launching extras. It fills an online list from
 * MediaHelper.getSecondaryLanguages and a recent list from RecentLanguages, and hides the other
 * sections of the shared settings layout. A tap in either list becomes an index into languages;
 * chooseLanguage may first confirm an estimated processing time. startRecognition then forwards
 * everything with the chosen language, saves it as recent and closes this screen.
 */
package org.evvora.autocaptions;

import adapters.LanguageListAdapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.evvora.autocaptions.recognition.RecognitionUnlockType;
import org.evvora.autocaptions.utils.RecentLanguages;
import org.evvora.autocaptions.utils.MediaHelper;
import org.evvora.autocaptions.utils.CreditStore;
import org.evvora.autocaptions.utils.PosthogTracker;

public class TranslateLanguageActivity extends AppCompatActivity implements LanguageListAdapter.OnTextItemClickListener,
        View.OnClickListener {

    private Parcelable sourceUri;
    private boolean hasLanguageOverride = false;
    private String languageOverride = "";
    private String sourceName;
    /**
     * Defaults to 1 when the launcher does not supply a mode.
     */
    private int sourceMode;
    RecentLanguages recentManager;
    /**
     * Entries whose first element is the value sent to recognition as the translated language;
     * both lists index into this one.
     */
    List<Pair<String,String>> languages;
    /**
     * Matched against languages by pair equality when tapped.
     */
    List<Pair<String,String>> recentLanguages;
    /**
     * Taken from the extras and 0 when absent, so a missing duration skips the time dialog.
     */
    private long videoDuration;
    private ConstraintLayout purchaseWidget;
    private ImageButton purchaseButtonOne;
    private ImageButton purchaseButtonTwo;
    private TextView purchaseLabel;
    private TextView titleText;
    private ImageButton backButton;
    /**
     * Replaced in onCreate by the key read from the extras and forwarded to recognition.
     */
    private RecognitionUnlockType accessType = RecognitionUnlockType.NONE;
    private String rewardedAdUuid = "";

    /**
     * Durations under 2 start at once; otherwise, without an override, a dialog shows
     * videoDuration / 2 (for example, 90 shows 45). Cancel leaves the list on screen.
     */
    private void chooseLanguage(int index) {
        PosthogTracker.logEvent("TranslateLanguageActivity","languages", languages.get(index).first);
        if(videoDuration < 2) {
            startRecognition(index);
            return;
        }
        // display recognizing time
        if(!hasLanguageOverride) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(String.format(getString(R.string.processing_time), videoDuration / 2));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                startRecognition(index);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }
        else {
            // No need to show warning if language is specified.
            startRecognition(index);
        }
    }

    /**
     * type picks the list and is also passed to the adapter, which reports it back in onItemClick;
     * 0 is the offline list, and any value outside 0 to 2 throws.
     */
    private void setupRecycler(List<Pair<String,String>> list, int type) {
        RecyclerView recyclerView;
        switch (type) {
            case 0:
                recyclerView = findViewById(R.id.recyclerviewOffline);
                break;
            case 1:
                recyclerView = findViewById(R.id.recyclerviewOnline);
                break;
            case 2:
                recyclerView = findViewById(R.id.recyclerviewRecent);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LanguageListAdapter adapter = new LanguageListAdapter(this, list, type);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View v, int position, int type) {
        // Online taps (1) use position directly as the index into languages; recent taps (2) are
        // mapped through indexOf, and a recent entry missing from languages is ignored.
        switch (type) {
            case 1:
                chooseLanguage(position);
                break;
            case 2:
                if(languages.contains(recentLanguages.get(position))) {
                    chooseLanguage(languages.indexOf(recentLanguages.get(position)));
                }
                break;
            // The offline list (0) is hidden in onCreate, so its type is not expected here and
            // throws.
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    private void startRecognition(int index) {
        Intent intent = new Intent(this, RecognizeActivity.class);
        intent.putExtra(MediaHelper.videoUriKey, sourceUri);
        intent.putExtra(MediaHelper.languageOriginalKey, sourceName);
        intent.putExtra(MediaHelper.languageTranslatedKey, languages.get(index).first);
        // Translation always starts with save mode off.
        intent.putExtra(MediaHelper.saveModeKey, false);
        intent.putExtra(MediaHelper.languageModeKey, sourceMode);
        intent.putExtra(MediaHelper.videoDurationKey, videoDuration);
        // The override and the rewarded-ad id are forwarded only when present, and the id only
        // when it is not blank.
        if (hasLanguageOverride) {
            intent.putExtra(MediaHelper.languageWhisperKey, languageOverride);
        }
        intent.putExtra("recognition_access_consumption_type", accessType.getKey());
        if (!rewardedAdUuid.trim().isEmpty()) {
            intent.putExtra("recognition_rewarded_ad_uuid", rewardedAdUuid);
        }
        startActivity(intent);
        // The choice is saved as recent after RecognizeActivity is launched, and finishing removes
        // this picker from the back stack.
        this.recentManager.addRecent(languages.get(index));

        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The credit widget, its label and both icons all open PurchasesActivity.
        if(id == R.id.purchaseWidget || id == R.id.textViewP1
                || id == R.id.imageButtonP1 || id == R.id.imageButtonP2) {
            Intent intent = new Intent(this,PurchasesActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.imageButtonSettingsBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the settings layout; sections that do not apply are hidden below.
        setContentView(R.layout.activity_settings);

        // Initialize purchase layout components
        purchaseWidget = findViewById(R.id.purchaseWidget);
        purchaseButtonOne = findViewById(R.id.imageButtonP1);
        purchaseButtonTwo = findViewById(R.id.imageButtonP2);
        purchaseLabel = findViewById(R.id.textViewP1);
        titleText = findViewById(R.id.textViewSettingsTitle);
        backButton = findViewById(R.id.imageButtonSettingsBack);

        purchaseWidget.setOnClickListener(this);
        purchaseButtonOne.setOnClickListener(this);
        purchaseButtonTwo.setOnClickListener(this);
        purchaseLabel.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Extras are read with no null check, so the launcher must always supply them.
        final Bundle bundle = getIntent().getExtras();
        sourceUri = bundle.getParcelable(MediaHelper.videoUriKey);
        sourceName = bundle.getString(MediaHelper.languageOriginalKey);
        sourceMode = bundle.getInt(MediaHelper.languageModeKey, 1);
        // The override counts as present when its key exists, whatever its value.
        if(bundle.containsKey(MediaHelper.languageWhisperKey)) {
            hasLanguageOverride = true;
            languageOverride = bundle.getString(MediaHelper.languageWhisperKey);
        }
        accessType = RecognitionUnlockType.fromKey(
                bundle.getString("recognition_access_consumption_type"));
        rewardedAdUuid = bundle.getString("recognition_rewarded_ad_uuid", "");

        languages = MediaHelper.getSecondaryLanguages(this);

        setupRecycler(languages, 1);

        videoDuration = bundle.getLong(MediaHelper.videoDurationKey);

        // The offline and Vcl online sections of the shared layout do not apply here.
        findViewById(R.id.textViewOffline).setVisibility(View.GONE);
        findViewById(R.id.recyclerviewOffline).setVisibility(View.GONE);
        findViewById(R.id.viewOffline).setVisibility(View.GONE);

        titleText.setText(R.string.translate_to);

        findViewById(R.id.viewVclOnline).setVisibility(View.GONE);
        findViewById(R.id.textViewVclOnline).setVisibility(View.GONE);
        findViewById(R.id.recyclerviewVclOnline).setVisibility(View.GONE);

        // Recent choices are stored under the translated-language key.
        recentManager = new RecentLanguages(this, MediaHelper.languageTranslatedKey, true);
        recentLanguages = recentManager.getRecent(true);
        // The recent section shows only when there is at least one entry; otherwise its header,
        // list and view are hidden.
        if(recentLanguages != null &&  recentLanguages.size() > 0) {
            setupRecycler(recentLanguages, 2);
        } else {
            findViewById(R.id.textViewRecent).setVisibility(View.GONE);
            findViewById(R.id.recyclerviewRecent).setVisibility(View.GONE);
            findViewById(R.id.viewRecent).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update credits display
        CreditStore creditStore = new CreditStore(this);
        int credits = creditStore.getCredits();
        purchaseLabel.setText(String.valueOf(credits));
    }
}

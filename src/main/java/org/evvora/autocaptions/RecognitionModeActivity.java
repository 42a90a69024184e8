/*
 * Shows the chosen video's name, duration and thumbnail, then lists recognition languages and
 * recent selections whose taps start recognition through a RecognitionPipeline. onCreate runs a
 * fixed bootstrap: intent extras, a duration check, views, controllers, language options, the
 * request, then a single asynchronous load. The load callback stores the free-video status and the
 * access state, and only then are the lists filled and the loading view hidden. Each later resume
 * fetches the access state again, passing whether a purchase screen was opened, and restarts
 * recognition with the new state.
 */
package org.evvora.autocaptions;

import adapters.RecentSelectionAdapter;
import adapters.RecognitionLanguageAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evvora.autocaptions.recognition.LanguageOption;
import org.evvora.autocaptions.recognition.LanguageOptionBuilder;
import org.evvora.autocaptions.recognition.MediaChecker;
import org.evvora.autocaptions.recognition.MediaInfoLoader;
import org.evvora.autocaptions.recognition.OutlineSpan;
import org.evvora.autocaptions.recognition.RecentItemBuilder;
import org.evvora.autocaptions.recognition.RecentSelection;
import org.evvora.autocaptions.recognition.RecognitionAccessState;
import org.evvora.autocaptions.recognition.RecognitionLoader;
import org.evvora.autocaptions.recognition.RecognitionPipeline;
import org.evvora.autocaptions.recognition.RecognitionPreviewLoader;
import org.evvora.autocaptions.recognition.RecognitionPurchaseWidget;
import org.evvora.autocaptions.recognition.RecognitionRecentSelectionsManager;
import org.evvora.autocaptions.recognition.RecognitionRequest;
import org.evvora.autocaptions.recognition.RecognitionRequestBuilder;
import org.evvora.autocaptions.recognition.RecognitionSelectionActionController;
import org.evvora.autocaptions.recognition.RecognitionAccessRepository;
import org.evvora.autocaptions.recognition.SelectionResolver;
import org.evvora.autocaptions.utils.MediaHelper;

/**
 * Entry point for the recognition mode selector.
 *
 * This activity collects the selected media from the caller, checks free access status,
 * loads recognition languages and recent selections, and delegates start-button actions
 * to the recognition modules.
 */
public class RecognitionModeActivity extends AppCompatActivity {

    private View contentView;
    private View loadingView;
    private ImageButton backButton;

    private TextView videoNameView;
    private TextView videoDurationView;
    private ImageView videoPreviewView;

    private TextView recentLabelView;
    private View recentCardView;
    private RecyclerView recentList;
    private RecyclerView languageList;
    private TextView languagesEmptyView;

    private final RecognitionPreviewLoader thumbnailLoader = new RecognitionPreviewLoader();
    private final MediaInfoLoader mediaInfoLoader = new MediaInfoLoader();
    private final LanguageOptionBuilder languageBuilder = new LanguageOptionBuilder();
    private final RecentItemBuilder recentBuilder = new RecentItemBuilder();
    private final SelectionResolver selectionResolver = new SelectionResolver();

    /**
     * Kept as a Parcelable; every use converts it to a Uri through its string form.
     */
    private Parcelable mediaUri;
    private boolean allowFreeAccess;
    /**
     * Minutes, as returned by the duration check in onCreate.
     */
    private long mediaDuration;
    /**
     * Null until the first load completes; all three tap handlers ignore input while it is null.
     */
    private RecognitionAccessState currentResult;
    /**
     * Free-video status from the first load; resumePendingRecognition does nothing while it is
     * null.
     */
    private RecognitionAccessRepository.FreeVideoStatus pendingRequest;
    private RecognitionRequest recognitionRequest;

    private Map languageMap;
    private List languageItems = new ArrayList<>();
    /**
     * Replaced in finishDataLoad; adapter positions index into this list.
     */
    private List recentItems = new ArrayList<>();

    private RecognitionLoader recognitionLoader;
    private RecognitionSelectionActionController recognitionController;
    private RecognitionRecentSelectionsManager recentSelectionsManager;
    private RecognitionPipeline recognitionPipeline;
    private RecognitionPurchaseWidget loadingOverlay;

    /**
     * Set only in the load callback; it gates resumePendingRecognition.
     */
    private boolean dataLoaded;
    /**
     * Makes startDataLoad run at most once per activity instance.
     */
    private boolean loadRequested;
    /**
     * Keeps the unavailable-access toast to one showing per activity instance.
     */
    private boolean freeAccessWarningShown;
    /**
     * Set when a purchase screen is opened from the overlay or the controller, and cleared by the
     * next resumePendingRecognition that passes its value on.
     */
    private boolean purchasePending;

    /**
     * Creates the recognition mode flow.
     *
     * Intent parameters:
     * - {@link MediaHelper#videoUriKey}: {@link android.net.Uri} selected by the user.
     * - {@link MediaHelper#translateKey}: boolean flag passed to the recent selections manager
     *   and the selection controller.
     *
     * Outcomes:
     * - Sets the activity content view and starts recognition mode bootstrapping.
     * - Finishes immediately when the required media URI is missing or the media
     *   cannot be read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognition_mode);
        if (!readIntentExtras()) {
            finish();
            return;
        }
        // The duration is read before any view binding, so unreadable media ends the activity with
        // the reported error and nothing else is set up.
        MediaChecker.ReadResult durationResult =
                new MediaChecker().readDuration(this, Uri.parse(mediaUri.toString()));
        if (!durationResult.isOk()) {
            Toast.makeText(this, durationResult.getError(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mediaDuration = durationResult.getMinutes();
        // bindViews creates loadingOverlay, which applyRecognitionResult later uses, so it must
        // come before any load starts.
        bindViews();
        bindVideoInfo();
        setupRecyclerViews();
        // Needs allowFreeAccess and mediaDuration, both set above.
        setupControllers();
        // Builds the language options; recent entries are only built after the load, in
        // finishDataLoad.
        loadRecentSelections();
        createRecognitionRequest();
        // The request built on the line before is what this load sends.
        startDataLoad();
    }

    /**
     * Releases callbacks owned by the selection controller.
     */
    @Override
    protected void onDestroy() {
        // Null when onCreate returned early, before setupControllers ran.
        if (recognitionController != null) {
            recognitionController.releaseAds();
        }
        super.onDestroy();
    }

    /**
     * Reloads free-access state after purchase or returning to the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume, but returns early while the initial load has not
        // completed.
        resumePendingRecognition();
    }

    /**
     * Shared by the initial load and every resume: a one-time warning toast, the credits shown on
     * the overlay, then the controller's access state.
     */
    private void applyRecognitionResult(RecognitionAccessState result) {
        showFreeAccessWarning(result);
        loadingOverlay.updateCredits(result);
        recognitionController.onAccessStateChanged(result);
    }

    private void bindVideoInfo() {
        Uri uri = Uri.parse(mediaUri.toString());
        OutlineSpan mediaInfo = mediaInfoLoader.load(this, uri);
        videoNameView.setText(mediaInfo.getTitle());
        videoDurationView.setText(mediaInfo.getDuration());
        // The duration row is hidden when the loader returns an empty duration string.
        videoDurationView.setVisibility(mediaInfo.getDuration().isEmpty() ? View.GONE : View.VISIBLE);
        thumbnailLoader.loadPreview(this, uri, videoPreviewView);
    }

    private void bindViews() {
        loadingView = findViewById(R.id.layoutRecognitionModeLoading);
        contentView = findViewById(R.id.scrollViewRecognitionMode);
        backButton = (ImageButton) findViewById(R.id.imageButtonRecognitionModeBack);
        videoNameView = (TextView) findViewById(R.id.textViewRecognitionVideoName);
        videoDurationView = (TextView) findViewById(R.id.textViewRecognitionVideoDuration);
        videoPreviewView = (ImageView) findViewById(R.id.imageViewRecognitionVideoPreview);
        recentLabelView = (TextView) findViewById(R.id.textViewRecognitionModeRecentLabel);
        recentCardView = findViewById(R.id.cardRecognitionModeRecent);
        recentList = (RecyclerView) findViewById(R.id.recyclerViewRecognitionModeRecent);
        languageList = (RecyclerView) findViewById(R.id.recyclerViewRecognitionModeLanguages);
        languagesEmptyView = (TextView) findViewById(R.id.textViewRecognitionModeLanguagesEmpty);
        backButton.setOnClickListener(view -> finish());
        // The overlay is attached to the root content view; its purchase action goes through
        // openPurchases, which marks a purchase as pending.
        loadingOverlay = new RecognitionPurchaseWidget(findViewById(android.R.id.content),
                () -> openPurchases());
        loadingOverlay.showLoading();
    }

    private void setupRecyclerViews() {
        recentList.setLayoutManager(new LinearLayoutManager(this));
        recentList.setNestedScrollingEnabled(false);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is disabled so neither list scrolls separately from its container.
        languageList.setNestedScrollingEnabled(false);
    }

    private void setupControllers() {
        recognitionLoader = new RecognitionLoader(this);
        recentSelectionsManager = new RecognitionRecentSelectionsManager(this, allowFreeAccess);
        // The listener closes the loop: an access change restarts recognition with the current
        // state, and opening purchases sets purchasePending for the next resume.
        recognitionController = new RecognitionSelectionActionController(
                this, mediaUri, allowFreeAccess, mediaDuration,
                recentSelectionsManager, new RecognitionSelectionActionController.RecognitionSelectionListener() {
                    @Override
                    public void onAccessGrantedChanged(boolean accessGranted) {
                        restartRecognitionIfReady();
                    }

                    @Override
                    public void onPurchasesOpened() {
                        purchasePending = true;
                    }
                });
        // The pipeline wraps the controller; language taps and recent taps start recognition
        // through it.
        recognitionPipeline = new RecognitionPipeline(this, recognitionController);
    }

    private void loadRecentSelections() {
        List languages = MediaHelper.getWhisperLanguageList(this);
        languageMap = MediaHelper.getWhisperLanguageFlags(this);
        // A null language list leaves languageItems empty, which later shows the empty-languages
        // text; the flag map is read either way.
        if (languages == null) {
            languageItems = new ArrayList<>();
            return;
        }
        languageItems = languageBuilder.buildOptions(languages, languageMap);
    }

    /**
     * Taps before the first load, or with an out-of-range position, are ignored. Otherwise
     * recognition starts with the tapped language, the current access state, the duration in
     * minutes and the controller's access-granted flag.
     */
    private void onLanguageSelected(List languages, int position) {
        if (currentResult == null || position < 0 || position >= languages.size()) {
            return;
        }
        LanguageOption language = (LanguageOption) languages.get(position);
        recognitionPipeline.startLanguageRecognition(language, currentResult,
                mediaDuration, recognitionController.isAccessGranted());
    }

    private void onRecentSelected(int position) {
        if (currentResult == null || position < 0 || position >= recentItems.size()) {
            return;
        }
        RecentSelection item = (RecentSelection) recentItems.get(position);
        // The resolver judges from the entry's key, the access state and the duration whether the
        // existing run for that key can go on; any other outcome starts a new recognition with the
        // entry's language.
        SelectionResolver.Outcome outcome = selectionResolver.resolve(item.getKey(), currentResult, mediaDuration);
        if (outcome == SelectionResolver.Outcome.CONTINUE_PIPELINE) {
            recognitionController.continueRecognition(item.getKey());
            return;
        }
        startRecentRecognition(item);
    }

    /**
     * The tune action skips the resolver and always starts a new recognition for the entry.
     */
    private void onRecentRestarted(int position) {
        if (currentResult == null || position < 0 || position >= recentItems.size()) {
            return;
        }
        startRecentRecognition((RecentSelection) recentItems.get(position));
    }

    private void startRecentRecognition(RecentSelection item) {
        // Passing the entry's key ties the new run to that recent selection.
        recognitionPipeline.startRecognition(item.getLanguage(), currentResult,
                mediaDuration, recognitionController.isAccessGranted(), item.getKey());
    }

    private void openPurchases() {
        // Set before launching so that the onResume after returning tells the loader a purchase
        // may have happened.
        purchasePending = true;
        Intent intent = new Intent(RecognitionModeActivity.this, PurchasesActivity.class);
        startActivity(intent);
    }

    private boolean readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // The URI key must be present and its value non-null; the translate flag defaults to false
        // when absent.
        if (extras == null || !extras.containsKey(MediaHelper.videoUriKey)) {
            return false;
        }
        mediaUri = extras.getParcelable(MediaHelper.videoUriKey);
        allowFreeAccess = extras.getBoolean(MediaHelper.translateKey, false);
        return mediaUri != null;
    }

    private void restartRecognitionIfReady() {
        // Does nothing until the first access state has arrived.
        if (recognitionPipeline != null && currentResult != null
                && recognitionController != null) {
            recognitionPipeline.restart(currentResult, recognitionController.isAccessGranted());
        }
    }

    private void resumePendingRecognition() {
        if (!dataLoaded || pendingRequest == null) {
            return;
        }
        // The flag is read and cleared before the asynchronous call, so one visit to purchases is
        // reported to a single resume only.
        boolean waitingForPurchase = purchasePending;
        purchasePending = false;
        recognitionLoader.resume(pendingRequest, recognitionRequest, waitingForPurchase, result -> {
            // Results arriving while the activity is going away are dropped, so no views or
            // controllers are touched.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            currentResult = result;
            applyRecognitionResult(result);
            restartRecognitionIfReady();
        });
    }

    private void populateLanguages() {
        // With no languages the list gets no adapter and the empty-text view is shown instead.
        if (languageItems.isEmpty()) {
            languageList.setAdapter(null);
            languagesEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        languagesEmptyView.setVisibility(View.GONE);
        languageList.setAdapter(new RecognitionLanguageAdapter(getLayoutInflater(), languageItems,
                position -> onLanguageSelected(languageItems, position)));
    }

    private void finishDataLoad() {
        // Runs only from the load callback, after currentResult is set; recent entries are built
        // with languageItems, so the language options must already exist.
        recentItems = recentBuilder.build(this, recentSelectionsManager.getRecentSelections(), languageItems);
        populateRecent();
        populateLanguages();
        setLoadingState(false);
    }

    private void populateRecent() {
        // With no recent entries, the label, card and list are all hidden.
        if (recentItems.isEmpty()) {
            recentLabelView.setVisibility(View.GONE);
            recentCardView.setVisibility(View.GONE);
            recentList.setAdapter(null);
            return;
        }
        recentLabelView.setVisibility(View.VISIBLE);
        recentCardView.setVisibility(View.VISIBLE);
        recentList.setAdapter(new RecentSelectionAdapter(getLayoutInflater(), recentItems,
                new RecentSelectionAdapter.OnRecentClickListener() {
                    @Override
                    public void onRowClick(int position) {
                        // A row tap may continue an existing run, while the tune button always
                        // starts a new one.
                        onRecentSelected(position);
                    }

                    @Override
                    public void onTuneClick(int position) {
                        onRecentRestarted(position);
                    }
                }));
    }

    private void startDataLoad() {
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        setLoadingState(true);
        // The callback records the free-video status and access state and sets dataLoaded so later
        // resumes take effect, then fills the lists and hides the loading view.
        recognitionLoader.load(recognitionRequest, (status, result) -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            pendingRequest = status;
            dataLoaded = true;
            currentResult = result;
            applyRecognitionResult(result);
            finishDataLoad();
        });
    }

    private void createRecognitionRequest() {
        recognitionRequest = new RecognitionRequestBuilder(this).build();
    }

    private void showFreeAccessWarning(RecognitionAccessState result) {
        // The toast appears the first time free access is reported unavailable and never again for
        // this activity instance.
        if (!result.isFreeAccessAvailable() && !freeAccessWarningShown) {
            freeAccessWarningShown = true;
            Toast.makeText(this, R.string.recognition_free_access_unavailable,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setLoadingState(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Content becomes INVISIBLE rather than GONE while loading, so it keeps its layout space.
        contentView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }
}

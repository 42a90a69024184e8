package org.evvora.autocaptions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.microsoft.appcenter.analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.captions.adapters.HistoryAdapter;

import org.evvora.autocaptions.utils.ActivityUtils;
import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.DocumentPicker;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.ResultKeeper;
import org.evvora.autocaptions.utils.RewardedMinutesStore;

import uef.ueeuee.xx0;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener{

    float mainFabHeight = 0;
    float fab2LayoutHeight = 0;
    float fab2ButtonHeight = 0;
    private FloatingActionButton mainFab, rotatedFab, fab2Button, fab3Button, fab1Button;
    private LinearLayout fab2Layout, fab3Layout, fab1Layout;
    private TextView fab2Label, fab3Label, fab1Label;
    private FrameLayout fullScreenFrame;
    private boolean menuOpen = false;
    private ConstraintLayout purchaseWidget;
    private ImageButton purchaseButton1;
    private ImageButton purchaseButton2;
    private TextView minutesText;
    private ImageButton toolbarButton;
    RecyclerView historyRecyclerView;
    private LinearProgressIndicator loadingIndicator;
    private HistoryAdapter historyAdapter;
    private ArrayList<String> historyList;

    /**
     * Uses a fixed size because item changes only come from adapter notifications and not from
     * content that resizes the list.
     */
    private void setupRecyclerView() {
        historyRecyclerView = findViewById(R.id.recyclerviewHistory);
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setupHistoryAdapter();
    }

    /**
     * Called on every resume. It keeps the list in step with the store by adding at most one entry
     * at the top, or by rebuilding the adapter when there is none yet.
     */
    private void updateHistory() {
      String firstAvailable = ResultKeeper.findFirstAvailableProject(this);
      if(firstAvailable != null) {
          if(historyList != null) {
              // Inserts only when the list is empty or its first entry differs from the store's
              // first project. Resuming with no new project therefore never adds a duplicate row.
              // Only the head is compared, so other changes further down are not picked up here.
              if ((historyList.size() > 0 && !firstAvailable.equals(historyList.get(0))) || historyList.size() == 0) {
                  if (historyAdapter != null) {
                    historyList.add(0, firstAvailable);
                    historyAdapter.notifyItemInserted(0);
                    historyRecyclerView.scrollToPosition(0);
                  } else {
                      // The list exists but no adapter was built, which happens when the list was
                      // empty at setup. Rebuilding reloads the whole list from the store.
                      setupHistoryAdapter();
                  }
              }
          } else {
            setupHistoryAdapter();
          }
          // Visibility is switched only on a change of state, so the list and the "tap plus" hint
          // are never both shown.
          if (historyRecyclerView.getVisibility() == View.INVISIBLE){
              historyRecyclerView.setVisibility(View.VISIBLE);
              findViewById(R.id.layoutTapPlus).setVisibility(View.INVISIBLE);
          }
      } else {
          if (historyRecyclerView.getVisibility() == View.VISIBLE){
              historyRecyclerView.setVisibility(View.INVISIBLE);
              findViewById(R.id.layoutTapPlus).setVisibility(View.VISIBLE);
          }
      }
    }

    /**
     * Shared by the main fab and its rotated copy. The same tap therefore opens the menu when it
     * is closed and closes it when it is open.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!menuOpen) {
                // The rotated copy takes the main fab's place while the menu is open. Both turn
                // 135 degrees so the swap looks like a single rotating button.
                mainFab.setVisibility(View.INVISIBLE);
                rotatedFab.setVisibility(View.VISIBLE);
                final ViewPropertyAnimator rotatedFabAnimator  = rotatedFab.animate();
                rotatedFabAnimator.setDuration(150);
                rotatedFabAnimator.rotationBy(135f);

                final ViewPropertyAnimator mainFabAnimator  = mainFab.animate();
                mainFabAnimator.setDuration(150);
                mainFabAnimator.rotationBy(135f);

                fullScreenFrame.setVisibility(View.VISIBLE);
                fab3Button.setVisibility(View.VISIBLE);
                fab2Button.setVisibility(View.VISIBLE);
                fab1Button.setVisibility(View.VISIBLE);

                final ViewPropertyAnimator fab3LayoutAnimator = fab3Layout.animate();
                fab3LayoutAnimator.setDuration(15);
                // The small fabs are stacked above the main one. With layout height h and button
                // height b, the offset works out to -h - b. For h = 100 and b = 80 this gives
                // -180, one button height above fab1 at -100.
                fab3LayoutAnimator.translationY(-fab2LayoutHeight*2 + (fab2LayoutHeight - fab2ButtonHeight)
                );
                // Each button starts at a tenth of its size and grows to full size in 45 ms, after
                // its 15 ms slide.
                fab3Button.setScaleX(0.1f);
                fab3Button.setScaleY(0.1f);
                final ViewPropertyAnimator fab3ButtonAnimator = fab3Button.animate();
                fab3ButtonAnimator.setDuration(45);
                fab3ButtonAnimator.scaleX(1.0f);
                fab3ButtonAnimator.scaleY(1.0f);

                final ViewPropertyAnimator fab2LayoutAnimator  = fab2Layout.animate();
                fab2LayoutAnimator.setDuration(15);
                // Works out to -h - 2b. For h = 100 and b = 80 this gives -260, so the three fabs
                // sit at -100, -180 and -260, each one button height apart.
                fab2LayoutAnimator.translationY(-fab2LayoutHeight*3 + (fab2LayoutHeight - fab2ButtonHeight)*2
                );
                fab2Button.setScaleX(0.1f);
                fab2Button.setScaleY(0.1f);
                final ViewPropertyAnimator fab2ButtonAnimator  = fab2Button.animate();
                fab2ButtonAnimator.setDuration(45);
                fab2ButtonAnimator.scaleX(1.0f);
                fab2ButtonAnimator.scaleY(1.0f);

                final ViewPropertyAnimator fab1LayoutAnimator  = fab1Layout.animate();
                fab1LayoutAnimator.setDuration(15);
                fab1LayoutAnimator.translationY(-fab2LayoutHeight
                );
                fab1Button.setScaleX(0.1f);
                fab1Button.setScaleY(0.1f);
                final ViewPropertyAnimator fab1ButtonAnimator  = fab1Button.animate();
                fab1ButtonAnimator.setDuration(45);
                fab1ButtonAnimator.scaleX(1.0f);
                fab1ButtonAnimator.scaleY(1.0f);

                fab2Label.setVisibility(View.VISIBLE);
                fab3Label.setVisibility(View.VISIBLE);
                fab1Label.setVisibility(View.VISIBLE);
                menuOpen = true;
            } else {
                closeFabMenu();
            }
        }
    };

    /**
     * Does nothing while the menu is closed, so callers may invoke it on every click without
     * checking state. It resets rotations and translations at once without animating them, so the
     * next opening starts from zero again.
     */
    private void closeFabMenu() {
        if (menuOpen) {
            mainFab.setRotation(0);
            rotatedFab.setRotation(0);
            mainFab.setVisibility(View.VISIBLE);
            rotatedFab.setVisibility(View.INVISIBLE);
            fab2Label.setVisibility(View.INVISIBLE);
            fab3Label.setVisibility(View.INVISIBLE);
            fab1Label.setVisibility(View.INVISIBLE);
            fab1Label.setVisibility(View.INVISIBLE);
            fullScreenFrame.setVisibility(View.INVISIBLE);
            fab2Layout.setTranslationY(0);
            fab3Layout.setTranslationY(0);
            fab1Layout.setTranslationY(0);
            fullScreenFrame.setVisibility(View.GONE);
            fab3Button.setVisibility(View.INVISIBLE);
            fab2Button.setVisibility(View.INVISIBLE);
            fab1Button.setVisibility(View.INVISIBLE);

            menuOpen = false;
        }
    }

    /**
     * Reloads the whole project list from the store. With no projects it shows the "tap plus" hint
     * instead, and no adapter is created.
     */
    private void setupHistoryAdapter() {
        historyList = ResultKeeper.getAvailableProjects(this);

        if(historyList != null && historyList.size() > 0) {
            historyAdapter = new HistoryAdapter(this, historyList, new HistoryAdapter.OnHistoryClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String projectKey = historyList.get(position);
                    // The indicator is shown and hidden in the same call around startActivity. It
                    // is only visible until this method returns.
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingIndicator.show();
                    Intent intentEdit = new Intent(HistoryActivity.this, CaptionsEditActivity.class);
                    intentEdit.putExtra(CaptionUtils.projectUri, projectKey);
                    intentEdit.putExtra(CaptionUtils.activityKey, "history");
                    startActivity(intentEdit);
                    loadingIndicator.setVisibility(View.GONE);
                    loadingIndicator.hide();
                }

                @Override
                public void onListEmptied(View v) {
                    updateHistory();
                }
            });
            historyRecyclerView.setAdapter(historyAdapter);
            historyRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutTapPlus).setVisibility(View.INVISIBLE);
        } else {
            historyRecyclerView.setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutTapPlus).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: transcribe, 200: transcribe and translate, 300: load existing subtitles
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 200 || requestCode == 300)) {
            Uri uri = data.getData();
            // Keeps only the read grant from the returned flags. Requesting more than was granted
            // would make the persistable grant fail.
            int flag = (data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                // A failure here is only logged. The selected video is still passed on below, with
                // access limited to what the picker granted for this session.
                getContentResolver().takePersistableUriPermission(uri, flag);
            } catch (Exception e) {
                Map<String,String> eventProperties = new HashMap<>();
                eventProperties.put("Error", e.getMessage());
                eventProperties.put("uri", uri != null ? uri.toString() : "NULL");
                Analytics.trackEvent("takePersistableUriPermission error", eventProperties);

            }


            if (requestCode == 100 || requestCode == 200) {
                Intent intentTranscribe = new Intent(HistoryActivity.this, OriginalLanguageActivity.class);
                intentTranscribe.putExtra(CaptionUtils.videoUri, uri);
                Map<String,String> eventProperties = new HashMap<>();
                if (requestCode == 200) {
                    intentTranscribe.putExtra(CaptionUtils.translate, true);
                    eventProperties.put("Translate", "Yes");
                } else {
                    intentTranscribe.putExtra(CaptionUtils.translate, false);
                    eventProperties.put("Translate", "No");
                }
                Analytics.trackEvent("HistoryActivity", eventProperties);
                startActivity(intentTranscribe);
            } else if (requestCode == 300) {
                Intent intentSubtitles = new Intent(HistoryActivity.this, LoadSubtitlesActivity.class);
                intentSubtitles.putExtra(CaptionUtils.videoUri, uri);
                CaptionUtils.logAnalyticsEvent("HistoryActivity", "Load subtitles", "Yes");
                startActivity(intentSubtitles);
            }
        } else if (CaptionUtils.languageListsDisabled) {
            String testUri = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "Download" + File.separator + "VID_20200706_095436.mp4";
            Uri uri = Uri.parse(testUri);
            Intent intentTranscribe = new Intent(HistoryActivity.this, OriginalLanguageActivity.class);
            intentTranscribe.putExtra(CaptionUtils.videoUri, uri);
            if (requestCode == 200) {
                intentTranscribe.putExtra(CaptionUtils.translate, true);
            } else {
                intentTranscribe.putExtra(CaptionUtils.translate, false);
            }

            startActivity(intentTranscribe);
        }
    }

    @Override
    public void onBackPressed() {
        if(menuOpen) {
            closeFabMenu();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * On API 30 (R) and above the document picker is used, and below that the video picker. The
     * request code passes through to onActivityResult.
     */
    public void launchVideoPicker(int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            DocumentPicker.openDocumentPicker(this, requestCode, "video/*");
        } else {
            DocumentPicker.openVideoPicker(this, requestCode, "video/*");

        }
    }

    @Override
    public void onClick(View view) {
        // Any tap handled here closes the fab menu first, including taps on the purchase widget
        // and the toolbar.
        closeFabMenu();
        switch (view.getId()) {
            case (R.id.fab2B):
            case (R.id.fab2_text):
            {
                launchVideoPicker(100);
                break;
            }
            case (R.id.fab3B):
            case (R.id.fab3_text):
            {
                launchVideoPicker(200);
                break;
            }
            case (R.id.fab1B):
            case (R.id.fab1_text):
            {
                launchVideoPicker(300);
                break;
            }
            case (R.id.frameFull):
            {
                closeFabMenu();
                break;
            }
            case R.id.purchaseWidget:
            case R.id.imageButtonP1:
            case R.id.imageButtonP2:
            case R.id.textViewP1: {
                Intent intentPurchase = new Intent(HistoryActivity.this, PurchasesActivity.class);
                startActivity(intentPurchase);
                break;
            }
            case R.id.imageButtonToolbar: {
                CaptionUtils.showFeedbackDialog(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        uef.ueeuee.I.up(this);
        xx0.b(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        NotificationManagerCompat.from(this).cancelAll();

        setupRecyclerView();

        loadingIndicator = findViewById(R.id.progressBarHistoryLoading);
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
        //set up the fab menu
        mainFab = findViewById(R.id.topFab);
        rotatedFab = findViewById(R.id.topFab1);
        rotatedFab.setVisibility(View.INVISIBLE);

        fab2Button = findViewById(R.id.fab2B);
        fab3Button = findViewById(R.id.fab3B);
        fab1Button = findViewById(R.id.fab1B);
        fab3Layout = findViewById(R.id.fab3);
        fab2Layout = findViewById(R.id.fab2);
        fab1Layout = findViewById(R.id.fab1);
        fab3Button.setVisibility(View.INVISIBLE);
        fab2Button.setVisibility(View.INVISIBLE);
        fab1Button.setVisibility(View.INVISIBLE);
        fab2Button.setOnClickListener(this);
        fab3Button.setOnClickListener(this);
        fab1Button.setOnClickListener(this);

        fab2Label = findViewById(R.id.fab2_text);
        fab3Label = findViewById(R.id.fab3_text);
        fab1Label = findViewById(R.id.fab1_text);
        fab2Label.setVisibility(View.INVISIBLE);
        fab3Label.setVisibility(View.INVISIBLE);
        fab1Label.setVisibility(View.INVISIBLE);
        fab2Label.setOnClickListener(this);
        fab3Label.setOnClickListener(this);
        fab1Label.setOnClickListener(this);

        mainFab.setOnClickListener(fabClickListener);
        rotatedFab.setOnClickListener(fabClickListener);

        fullScreenFrame = findViewById(R.id.frameFull);
        fullScreenFrame.setVisibility(View.GONE);
        fullScreenFrame.setOnClickListener(this);

        purchaseWidget = findViewById(R.id.purchaseWidget);
        purchaseButton1 = findViewById(R.id.imageButtonP1);
        purchaseButton2 = findViewById(R.id.imageButtonP2);
        minutesText = findViewById(R.id.textViewP1);

        purchaseWidget.setOnClickListener(this);
        purchaseButton1.setOnClickListener(this);
        purchaseButton2.setOnClickListener(this);
        minutesText.setOnClickListener(this);

        toolbarButton = findViewById(R.id.imageButtonToolbar);
        toolbarButton.setOnClickListener(this);

        RewardedMinutesStore rewardedMinutesStore = new RewardedMinutesStore(this);
        Map<String,String> eventProperties = new HashMap<>();
        eventProperties.put("OnCreate", "OK");
        eventProperties.put("Rewarded minutes", String.valueOf(rewardedMinutesStore.getRewardedMinutes()));
        Analytics.trackEvent("HistoryActivity", eventProperties);
        // A zero delay still runs the call after onCreate returns, as a later message on the main
        // thread, once the views are set up.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.onHistoryOpened(HistoryActivity.this);
                    }
                }, 0);

        // A recreated screen (rotation, process restore) has acted on its share already.
        if (savedInstanceState == null) {
            openShared(getIntent());
        }
    }

    /** A share that reaches the open screen (SharedVideoOptionsActivity reuses it). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openShared(intent);
    }

    /** A shared video (SharedVideoOptionsActivity) goes on as a picked video or a tapped row does. */
    private void openShared(Intent shared) {
        if (shared.getBooleanExtra("share_open_original_language", false)) {
            Intent intentTranscribe = new Intent(HistoryActivity.this, OriginalLanguageActivity.class);
            intentTranscribe.putExtra(CaptionUtils.videoUri, (Uri) shared.getParcelableExtra("share_video_uri"));
            intentTranscribe.putExtra(CaptionUtils.translate, shared.getBooleanExtra("share_translate", false));
            startActivity(intentTranscribe);
        } else if (shared.hasExtra("share_open_project_uri")) {
            Intent intentEdit = new Intent(HistoryActivity.this, CaptionsEditActivity.class);
            intentEdit.putExtra(CaptionUtils.projectUri, shared.getStringExtra("share_open_project_uri"));
            intentEdit.putExtra(CaptionUtils.activityKey, "history");
            startActivity(intentEdit);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextual_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.item_settings_main) {
            Intent intentSettings = new Intent(HistoryActivity.this, PurchasesActivity.class);
            startActivity(intentSettings);
        }
        // Returns true for every item, so no item is passed on to the superclass.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MinutesManager manager = new MinutesManager(this);
        // The warning dialog does not stop the flow. Minutes are still read and shown below.
        if(!manager.isEnabled()) {
            CaptionUtils.logAnalyticsEvent("MinutesManager", "HistoryActivity", "working == false");
            manager.showCorruptedKeyDialog(this);
        }
        int minutes = manager.getMinutes();
        minutesText.setText(String.valueOf(minutes));
        updateHistory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // measure the fab menu once it is laid out and centre the small fabs under the main one
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mainFabHeight = mainFab.getHeight();
            fab2LayoutHeight = fab2Layout.getHeight();
            fab2ButtonHeight = fab2Button.getHeight();
            float mainWidth = mainFab.getWidth();
            float secondWidth = fab3Button.getWidth();
            // Centres the narrower fabs under the main one. For a main width of 56 and a small
            // width of 40, each layout shifts left by 8.
            fab3Layout.setTranslationX(-(mainWidth - secondWidth) / 2);
            fab2Layout.setTranslationX(-(mainWidth - secondWidth) / 2);
            fab1Layout.setTranslationX(-(mainWidth - secondWidth) / 2);
        }
    }
}

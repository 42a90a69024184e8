package org.evvora.autocaptions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.List;

import app.captions.adapters.ExistingSubtitlesAdapter;

import org.evvora.autocaptions.utils.CaptionUtils;
import org.evvora.autocaptions.utils.DocumentPicker;
import org.evvora.autocaptions.utils.MinutesManager;
import org.evvora.autocaptions.utils.ResultKeeper;

public class LoadSubtitlesActivity extends AppCompatActivity implements ExistingSubtitlesAdapter.OnSubtitleClickListener, View.OnClickListener{
    private Parcelable inputUri;
    private ArrayList<String> existingSubtitles;
    private LinearProgressIndicator loadingIndicator;
    private ConstraintLayout purchaseWidget;
    private ImageButton purchaseButton1;
    private ImageButton purchaseButton2;
    private TextView purchaseText;
    private ImageButton backButton;
    private Button loadSrtButton;

    private void openSrtPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DocumentPicker.openDocumentPicker(this, 111, "*/*");
        } else {
            DocumentPicker.openVideoPicker(this, 111, "*/*");
        }
    }

    /**
     * Sets up the list of existing projects. Clicks come back through onItemClick with a position
     * into existingSubtitles.
     */
    private void setupExistingList(List<String> subtitles) {
        RecyclerView existingRV = findViewById(R.id.recyclerviewExistingSubtitles);
        existingRV.setLayoutManager(new LinearLayoutManager(this));
        ExistingSubtitlesAdapter adapter = new ExistingSubtitlesAdapter(this, subtitles);
        adapter.setListener(this);
        existingRV.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        //open edit screen
        CaptionUtils.logAnalyticsEvent("LoadSubtitlesActivity", "onItemClick", String.valueOf(position));

        // The position indexes the same list that was passed to the adapter in onCreate.
        String projectKey = existingSubtitles.get(position);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        Intent intentEdit = new Intent(LoadSubtitlesActivity.this, CaptionsEditActivity.class);
        intentEdit.putExtra(CaptionUtils.projectUri, projectKey);
        intentEdit.putExtra(CaptionUtils.activityKey, "from_existing_subtitles");
        intentEdit.putExtra(CaptionUtils.videoUri, inputUri);
        startActivity(intentEdit);
        loadingIndicator.setVisibility(View.GONE);
        loadingIndicator.hide();
        // Finishes after starting the editor, so going back from the editor skips this screen.
        this.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            CaptionUtils.logAnalyticsEvent("LoadSubtitlesActivity","srt","selected");
            // The subtitle file and the video from the launching intent travel together. The
            // editor receives both.
            Uri fileUri = data.getData();
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            Intent intentEdit = new Intent(LoadSubtitlesActivity.this, CaptionsEditActivity.class);
            intentEdit.putExtra(CaptionUtils.srtUri, fileUri);
            intentEdit.putExtra(CaptionUtils.activityKey, "from_srt_file");
            intentEdit.putExtra(CaptionUtils.videoUri, inputUri);
            startActivity(intentEdit);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.purchaseWidget:
        case R.id.imageButtonP1:
        case R.id.imageButtonP2:
        case R.id.textViewP1: {
            Intent intentPurchase = new Intent(LoadSubtitlesActivity.this, PurchasesActivity.class);
            startActivity(intentPurchase);
            break;
        }
        case R.id.imageButtonSettingsBack: {
            this.finish();
            break;
        }
          case R.id.buttonLoadSrt: {
              openSrtPicker();
              break;
          }
        default: break;
      }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_subtitles);

        loadingIndicator = findViewById(R.id.progressBarSubtitlesLoading);
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);

        purchaseWidget = findViewById(R.id.purchaseWidget);
        purchaseButton1 = findViewById(R.id.imageButtonP1);
        purchaseButton2 = findViewById(R.id.imageButtonP2);
        purchaseText = findViewById(R.id.textViewP1);
        backButton = findViewById(R.id.imageButtonSettingsBack);
        loadSrtButton = findViewById(R.id.buttonLoadSrt);

        purchaseWidget.setOnClickListener(this);
        purchaseButton1.setOnClickListener(this);
        purchaseButton2.setOnClickListener(this);
        purchaseText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loadSrtButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // Precondition: the launching intent carries extras with a video URI, as HistoryActivity
        // sets for request code 300. Without extras this call throws.
        inputUri = (Parcelable) extras.getParcelable(CaptionUtils.videoUri);

        existingSubtitles = ResultKeeper.getAvailableProjects(this);
        if(existingSubtitles != null && existingSubtitles.size() > 0) {
            setupExistingList(existingSubtitles);
        } else {
            // With no stored projects, the heading, list and divider for existing subtitles are
            // all hidden. Only loading a subtitle file remains.
            findViewById(R.id.textViewExistingSubtitles).setVisibility(View.GONE);
            findViewById(R.id.recyclerviewExistingSubtitles).setVisibility(View.GONE);
            findViewById(R.id.viewExistingSubtitles).setVisibility(View.GONE);
        }
        CaptionUtils.logAnalyticsEvent("LoadSubtitlesActivity", "OnCreate", "OK");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MinutesManager manager = new MinutesManager(this);
        int minutes = manager.getMinutes();
        purchaseText.setText(String.valueOf(minutes));
    }
}

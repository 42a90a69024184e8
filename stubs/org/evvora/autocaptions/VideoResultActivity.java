package org.evvora.autocaptions;
// scratch-only placeholder
public class VideoResultActivity extends androidx.appcompat.app.AppCompatActivity {}

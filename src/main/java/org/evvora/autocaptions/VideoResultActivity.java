package org.evvora.autocaptions;
public class VideoResultActivity extends androidx.appcompat.app.AppCompatActivity {}

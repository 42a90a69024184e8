package org.evvora.autocaptions;
public class TranscodeActivityNew extends androidx.appcompat.app.AppCompatActivity {}

package org.evvora.autocaptions;
// scratch-only placeholder
public class TranscodeActivityNew extends androidx.appcompat.app.AppCompatActivity {}

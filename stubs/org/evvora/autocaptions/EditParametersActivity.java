package org.evvora.autocaptions;
// scratch-only placeholder
public class EditParametersActivity extends androidx.appcompat.app.AppCompatActivity {}

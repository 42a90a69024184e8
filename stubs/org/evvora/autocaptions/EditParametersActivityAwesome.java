package org.evvora.autocaptions;
// scratch-only placeholder
public class EditParametersActivityAwesome extends androidx.appcompat.app.AppCompatActivity {}

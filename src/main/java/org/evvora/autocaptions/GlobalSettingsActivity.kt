/*
 * Shows and edits the global caption settings kept in AppConfig. onCreate binds the views, then
 * reads each stored value once and loads it into its control. Nothing is written while the user
 * edits. The apply button saves every control's state back to AppConfig and then closes the
 * screen, while the back button closes it without saving, so edits are dropped.
 */
package org.evvora.autocaptions

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import org.evvora.autocaptions.utils.AppConfig

class GlobalSettingsActivity: AppCompatActivity() {

    private lateinit var buttonBack: ImageButton
    private lateinit var verticalMaxSymbols: IncrementDecrementButton
    private lateinit var horizontalMaxSymbols: IncrementDecrementButton
    private lateinit var switchGSEditor: Switch
    private lateinit var radioSplitSymbols: RadioButton
    private lateinit var radioSplitSentences: RadioButton
    private lateinit var switchHighQualityExport: Switch
    private lateinit var applyButton: Button
    private lateinit var appConfigManager: AppConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_global_settings)

        buttonBack = findViewById(R.id.imageButtonGSBack)
        verticalMaxSymbols = findViewById(R.id.vertical_btn)
        horizontalMaxSymbols = findViewById(R.id.horizontal_btn)
        switchGSEditor = findViewById(R.id.switchGSEditor)
        radioSplitSymbols = findViewById(R.id.radioSplitSymbols)
        radioSplitSentences = findViewById(R.id.radioSplitSentences)
        switchHighQualityExport = findViewById(R.id.switchHighQualityExport)
        appConfigManager = AppConfig(this)

        // Values are read only here, so changes made elsewhere while the screen is open are not
        // shown.
        val isCurrentNewEditor = appConfigManager.isNewEditor()
        val currentSplitMethod = appConfigManager.getTranslateSplitMethod()
        val currentVerticalMax = appConfigManager.getMaxSymbolsInVerticalLine()
        val currentHorizontalMax = appConfigManager.getMaxSymbolsInHorizontalLine()

        switchGSEditor.isChecked = isCurrentNewEditor
        verticalMaxSymbols.value = currentVerticalMax
        // The label is set from the same number so that the text matches the value when the screen
        // opens.
        verticalMaxSymbols.middleText = currentVerticalMax.toString()
        // Sets the counter's lower limit of 1, and this happens after the stored value has already
        // been loaded.
        verticalMaxSymbols.minValue = 1
        horizontalMaxSymbols.value = currentHorizontalMax
        horizontalMaxSymbols.middleText = currentHorizontalMax.toString()
        horizontalMaxSymbols.minValue = 1

        // The split method is stored as a Long. 1 checks the symbols option and any other value,
        // such as 0, checks the sentences option, so exactly one of the two is selected.
        radioSplitSymbols.isChecked = (currentSplitMethod == 1L)
        radioSplitSentences.isChecked = (currentSplitMethod != 1L)

        switchHighQualityExport.isChecked = appConfigManager.isHighQualityExport()

        applyButton = findViewById(R.id.buttonGSApply)

        buttonBack.setOnClickListener { finish() }

        applyButton.setOnClickListener {
            appConfigManager.setUseNewEditor(switchGSEditor.isChecked)
            appConfigManager.setMaxSymbolsInVerticalLine(verticalMaxSymbols.value)
            appConfigManager.setMaxSymbolsInHorizontalLine(horizontalMaxSymbols.value)

            // Writes 1 for symbols and 0 otherwise, which matches the read rule above, so the
            // choice survives a save and reload.
            appConfigManager.setTranslateSplitMethod( if (radioSplitSymbols.isChecked) 1L else 0L )

            appConfigManager.setHighQualityExport(switchHighQualityExport.isChecked)
            // Closes only after every setting has been written.
            finish()
        }

    }
}

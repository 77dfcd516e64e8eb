/*
 * Shows live ambient-light and screen-brightness readings and switches the app theme by comparing
 * the light level with a threshold typed on screen. The sensor listener and the brightness
 * observer are registered together in onStart and removed together in onStop, so readings and
 * theme changes happen only while the activity is visible. onCreate must run first because onStart
 * reads the lateinit sensor fields.
 */
package com.garlelio.app

import android.content.Context
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.widget.TextView
import com.owen.AgainPro.R
import com.garlelio.app.settings.ThemeStates
import com.garlelio.sdk.util.ActivityHost

class AutoDarkModeDebugActivity : ActivityHost() {
    private val screenView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.screen)
    }

    private val thresholdInput by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.threshold)
    }

    private val sensorView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.sensor)
    }

    private lateinit var ambientLightSensor: Sensor

    private val ambientLightListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            ToastUtil.show("Ambient light sensor accuracy: $accuracy")
        }

        override fun onSensorChanged(event: SensorEvent) {
            // For a light sensor the first value is the illuminance in lux.
            val light = event.values[0]
            sensorView.text = "Ambient light sensor: $light"
            // The threshold is re-read on every sensor event; empty or non-integer text makes
            // the event be skipped.
            val threshold = thresholdInput.text.toString().toIntOrNull() ?: return
            // Switch to dark below the threshold, back to light only above it plus a margin
            if (light < threshold) {
                ThemeStates.setTheme(1)
                applyTheme(ThemeStates.getCurrentTheme())
            } else if (light > threshold + Math.max(threshold / 10, 10)) {
                ThemeStates.setTheme(0)
                applyTheme(ThemeStates.getCurrentTheme())
            }
        }
    }

    private lateinit var sensorManager: SensorManager

    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so onChange may update the TextView directly.
     */
    private val screenBrightnessObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The setting ranges from 0 to 255, and integer math truncates, so 128 gives 12800 /
            // 255 = 50%.
            val percent = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) * 100 / 255
            screenView.text = "Screen brightness: ${percent}%"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adm)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        ambientLightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
    }

    override fun onStart() {
        super.onStart()
        sensorManager.registerListener(ambientLightListener, ambientLightSensor, SensorManager.SENSOR_DELAY_UI)
        val brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        contentResolver.registerContentObserver(brightnessUri, false, screenBrightnessObserver)
        // Called by hand so the current brightness appears at once instead of only after the first
        // change.
        screenBrightnessObserver.onChange(false)
    }

    override fun onStop() {
        super.onStop()
        sensorManager.unregisterListener(ambientLightListener)
        contentResolver.unregisterContentObserver(screenBrightnessObserver)
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun getLoginRequirement(): ActivityHost.LoginRequirement = ActivityHost.LoginRequirement.ANY
}

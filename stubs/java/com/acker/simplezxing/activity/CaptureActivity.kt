// Stand-in for simplezxing's CaptureActivity (com.acker:simplezxing): there is no camera to scan with, so it returns no scan.
package com.acker.simplezxing.activity

import android.app.Activity
import android.os.Bundle

class CaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finishes at once with no result data. The real screen stays open, scanning with the
        // camera.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}

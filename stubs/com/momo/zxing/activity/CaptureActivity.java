// Stand-in for the ZXing module's camera scanner (not served; a device): there is no camera here, so it
// returns at once with no result.
package com.momo.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

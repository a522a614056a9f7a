/*
 * Closes itself as soon as it is created; Bluemd's ongoing notification launches it.
 */
package com.bellenix.trirrelay;

import android.app.Activity;
import android.os.Bundle;

public class FinishActivity extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

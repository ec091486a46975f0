/*
 * Base activity that, on every start, calls St.collapseStatusBar and reports the start to
 * DataStatistics, and on every stop reports the stop.
 */
package com.torvoria.cytouch;

import android.app.Activity;

import com.torvoria.common.DataStatistics;
import com.torvoria.common.St;

public class RootActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();
		St.collapseStatusBar(this);
		DataStatistics.onActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		DataStatistics.onActivityStop(this);
	}
}

/*
 * Takes a root screenshot as soon as the activity is created, then either shows it full screen or
 * gives up with a toast. Both paths end in finishScreen, which closes the activity and hands the
 * floating button back to TouchManager.
 */
package com.torvoria.cytouch.logic;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvoria.common.Common;
import com.torvoria.common.Debug;
import com.torvoria.touch.R;

import java.io.File;

/**
 * Captures the screen with screencap through su before it shows anything, saves the PNG in the
 * public Pictures folder and shows it; a tap closes it. Without root it toasts toast_root. Either
 * way the floating button returns to Default when it closes.
 */
public class CutScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The name is a timestamp such as 20200101120000.png, so two shots in the same second get
		// the same name.
		File shot = new File(dir, Common.getFormatString("yyyyMMddHHmmss") + ".png");
		if (!cutScreen(shot)) {
			Toast.makeText(this, getString(R.string.toast_root), Toast.LENGTH_SHORT).show();
			finishScreen();
			return;
		}
		setContentView(R.layout.activity_screen);
		ImageView screen = (ImageView) findViewById(R.id.view_screen);
		screen.setImageBitmap(BitmapFactory.decodeFile(shot.getPath()));
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishScreen();
			}
		});
	}

	/**
	 * True only when su ran screencap to the end and the file is there.
	 */
	private boolean cutScreen(File shot) {
		try {
			// The path is single-quoted inside the su -c command, so the shell reads it as one
			// argument.
			Process process = Runtime.getRuntime().exec(
					new String[] { "su", "-c", "screencap -p '" + shot.getPath() + "'" });
			// waitFor blocks onCreate until screencap exits. A nonzero exit, a missing file, or an
			// exception from exec (for example when there is no su binary) each count as failure.
			return process.waitFor() == 0 && shot.exists();
		} catch (Exception e) {
			Debug.outPutLog(e.toString());
			return false;
		}
	}

	private void finishScreen() {
		finish();
		// The button is reset after finish, so it comes back whether the activity closes after a
		// failed capture or after a tap.
		TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
	}
}

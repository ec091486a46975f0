/*
 * Loads a single page into the WebView of the mini_web layout. The address comes only from launch
 * data, the manifest meta-data and the intent extra, and nothing more happens once loading starts.
 */
package com.torvoria.cytouch.guanggao;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.torvoria.common.Debug;
import com.torvoria.touch.R;

/**
 * Shows the page of the type in the intent: "0" donate, "1" support. The address is the
 * manifest's page_url meta-data with the type appended.
 */
public class MaJunTestWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_web);
		WebView webView = (WebView) findViewById(R.id.mini_webview);
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			webView.loadUrl(appInfo.metaData.getString("page_url") + getIntent().getStringExtra("type"));
		} catch (PackageManager.NameNotFoundException e) {
			Debug.outPutLog(e.toString());
		}
	}
}

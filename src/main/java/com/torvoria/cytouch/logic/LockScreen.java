/*
 * Locks the screen through DevicePolicyManager. onCreate fetches the policy service and calls
 * lockScreen. If LockReceiver is already an active admin, it finishes, sets the button to Default
 * and locks at once. Otherwise it opens the system prompt to add the admin, and onActivityResult
 * locks only if the user accepts.
 */
package com.torvoria.cytouch.logic;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.torvoria.cytouch.receiver.LockReceiver;
import com.torvoria.touch.R;

public class LockScreen extends Activity {
	private Context context;
	private DevicePolicyManager devicePolicyManager = null;
	/**
	 * onActivityResult does not check this code, since the admin prompt is the only request this
	 * activity starts.
	 */
	private static final int REQUEST_CODE_ADD_DEVICE_ADMIN = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		initData();
		lockScreen();
	}

	private void initData() {
		context = this;
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
	}


	public void lockScreen() {
		// The activity finishes and sets the button to Default before lockNow is called.
		if (devicePolicyManager.isAdminActive(LockReceiver.getCn(this))) {
			finishLock();
			devicePolicyManager.lockNow();// 锁屏
		} else {
			startAddDeviceAdminAty();
		}
	}

	private void startAddDeviceAdminAty() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
				LockReceiver.getCn(this));
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				context.getString(R.string.screen_regist));
		startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE_ADMIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs on every result, so cancelling the prompt closes the screen without locking.
		finishLock();
		if (resultCode == RESULT_OK) {
			devicePolicyManager.lockNow();// 锁屏
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void finishLock() {
		finish();
		TouchManager.getManager().toTouchStatus(TouchManager.Location.Default);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

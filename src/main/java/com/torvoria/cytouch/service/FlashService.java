/*
 * Turns the camera torch on when the service starts and off when it is destroyed, and does each
 * camera call on a new background thread. The open thread sets the shared camera field and the
 * static IsOpening flag, which other screens read to show the light state. The close thread first
 * joins the most recent open thread, so the camera is released only after an open still in
 * progress has finished.
 */
package com.torvoria.cytouch.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

public class FlashService extends Service {

	private Camera camera;
	private Camera.Parameters parameter;
	private Thread flashThread;
	public static boolean IsOpening = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		openShanguang();
		// Not sticky: if the process is killed, a restart does not turn the torch on again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared at once, before the close thread has released the camera.
		FlashService.IsOpening = false;
		closeShanguang();
	}

	/**
	 * 打开闪光灯
	 */
	public void openShanguang() {
		flashThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (camera == null) {
					try {
						camera = Camera.open();
					} catch (Exception e) {
					}
				}
				if (camera != null) {
					try {
						camera.startPreview();
						parameter = camera.getParameters();
						parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameter);
					} catch (Exception e) {
						System.out.println("e===" + e);
					}
					// Set whenever the camera opened, even if switching to torch mode threw.
					FlashService.IsOpening = true;
				}
			}
		});
		if (!flashThread.isAlive()) {
			flashThread.start();
		}
	}

	/**
	 * 关闭闪光灯
	 */
	public void closeShanguang() {
		Thread closeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits for the open thread, so that a camera it opens late is released too.
				try {
					if (flashThread != null) {
						flashThread.join();
					}
				} catch (InterruptedException e) {
				}
				if (camera != null) {
					camera.stopPreview(); // 关闭预览
					camera.release(); // 释放相机
					camera = null;
					FlashService.IsOpening = false;
				}
			}
		});
		if (!closeThread.isAlive()) {
			closeThread.start();
		}
	}

}

/*
 * Downloads from an HTTP URL, either into a string or into a file under /sdcard/cyring/, after
 * checking that a network is active. load runs a one-shot AsyncTask: doInBackground reads path and
 * ringname from the bundle and calls loadDataToLocal. That method opens the connection through
 * getHttpInputString and copies the stream into the cache file. onPostExecute then hands the
 * bundle to the UiCallBack on the main thread. The task is created together with the object, so
 * load works once per instance; a second execute throws IllegalStateException.
 */
package com.torvoria.common;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpException;

public class DownLoadHelper {
	/**
	 * 200 is the only status taken as success; 504 is turned into a SocketTimeoutException.
	 */
	public static final int SUCCEED_CODE = 200;
	public static final int TIMEOUT_CODE = 504;
	public static final String REQUEST_METHOD_POST = "POST";
	public static final String REQUEST_METHOD_GET = "GET";
	/**
	 * Bundle keys: PATH_KEY and RINGNAME_KEY are read as input, and LOAD_IS_OK_KEY is written back
	 * as the result.
	 */
	public final String PATH_KEY = "path";
	public final String LOAD_IS_OK_KEY = "isok";
	public final String RINGNAME_KEY = "ringname";
	public static final String FILE_NAME = "cyring";
	public static final String RING_PATH = "/cyring/";
	private UiCallBack uiCallBack;
	private Context context;
    public DownLoadHelper(Context context,UiCallBack uiCallBack) {
		this.uiCallBack = uiCallBack;
		this.context = context;
	}
	private AsyncTask<Bundle, Integer, Bundle> asyncTask = new AsyncTask<Bundle, Integer, Bundle>() {

		@Override
		protected Bundle doInBackground(Bundle... params) {
			Bundle bundle = params[0];
			// A null bundle is replaced by an empty one and passed on to the callback without any
			// download.
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				String ringname = bundle.getString(RINGNAME_KEY);
				String path = bundle.getString(PATH_KEY);
				boolean isOk = false;
				try {
					// When an exception is caught, LOAD_IS_OK_KEY is never set, so a getBoolean on
					// it in the callback reads the default false.
					isOk = loadDataToLocal(context, path, ringname);
					if (isOk) {
						bundle.putBoolean(LOAD_IS_OK_KEY, true);
					} else {						
						bundle.putString(RINGNAME_KEY, ringname);
						bundle.putBoolean(LOAD_IS_OK_KEY, false);
					}
				} catch (NetworkErrorException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
			return bundle;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			// Runs on the UI thread, so the callback may update views.
			uiCallBack.doInUi(result);
			super.onPostExecute(result);
		}
	};

	public void load(Bundle bundle) {
		asyncTask.execute(bundle);
	}

	public String loadData(Context context, String path)
			throws NetworkErrorException, IOException, HttpException {
		return loadData(context, path, REQUEST_METHOD_POST);
	}

	public String loadData(Context context, String path, String methodType)
			throws IOException, NetworkErrorException, HttpException {

		InputStream is = getHttpInputString(context, path, methodType);
		if (is == null) {
			throw new IOException("输入流为空");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		inputStreamToOutpuStream(is, bos);
		// The whole response is held in memory and then decoded as UTF-8.
		return bos.toString("UTF-8");
	}

	public boolean loadDataToLocal(Context context, String path, String ringname)
			throws NetworkErrorException, IOException, HttpException,
			FileNotFoundException {
		return loadDataToLocal(context, path, REQUEST_METHOD_POST, ringname);
	}

	public boolean loadDataToLocal(Context context, String path,
			String methodType, String ringname) throws NetworkErrorException,
			IOException, HttpException, FileNotFoundException {
		InputStream is = getHttpInputString(context, path, methodType);
		if (is == null) {
			throw new IOException("输入流为空");
		} else {
			if (ringname == null || ringname.length() == 0) {
				// The stream is closed before throwing so the response input is not left open.
				is.close();
				throw new FileNotFoundException("铃声名为空");
			}
			// ringname is used directly as the file name, so an existing file of that name is
			// overwritten.
			File f = new File(getCachePath(ringname));
			OutputStream os = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			return inputStreamToOutpuStream(is, bos);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then flushes and closes both streams in
	 * finally whether or not the copy worked. It returns true only when the copy finished without
	 * an IOException, and false without touching anything if either stream is null.
	 */
	public boolean inputStreamToOutpuStream(InputStream is, OutputStream os) {
		byte[] buffer = new byte[1024];
		int len = 0;
		boolean isSucceed = false;
		if (is != null && os != null) {
			try {
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				isSucceed = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					os.flush();
					os.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSucceed;
	}

	public InputStream getHttpInputString(Context context, String path,
			String methodType) throws IOException, NetworkErrorException,
			HttpException {
		// Only the prefix is checked, so "https" URLs pass as well.
		if (path == null || !path.startsWith("http")) {
			throw new IOException("连接地址为空或不是http请求");
		}
		if (methodType == null || (!methodType.equals(REQUEST_METHOD_POST)
				&& !methodType.equals(REQUEST_METHOD_GET))) {
			throw new IOException("请求方式不对");
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active.
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if (netWorkInfo == null) {
			// No network
			throw new NetworkErrorException("网络连接错误");
		} else {
			if (!netWorkInfo.isAvailable()) {
				throw new NetworkErrorException("无网络连接");
			}
		}
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod(methodType);
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// Only the connect phase is limited, to 6 seconds; reading uses the connection's default
		// timeout.
		conn.setConnectTimeout(6 * 1000);
		conn.connect();
		int responseCode = conn.getResponseCode();
		if (responseCode != SUCCEED_CODE) {
			if (responseCode == TIMEOUT_CODE) {
				throw new SocketTimeoutException("连接服务器超时");
			}
			// Any other non-200 status becomes an HttpException carrying the server's reason
			// phrase.
			throw new HttpException(conn.getResponseMessage());
		} else {
			return conn.getInputStream();
		}
	}

	public String getCachePath(String hashKeyString) {
		return getCachePath() + hashKeyString;
	}

	@SuppressLint("SdCardPath")
	public String getCachePath() {
		// A fixed absolute path; if mkdirs fails the path is still returned, and opening a file in
		// it later throws FileNotFoundException.
		String cachePath = "/sdcard";
		cachePath += RING_PATH;
		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return cachePath;
	}

	/**
	 * Implemented by the caller of load to receive the result bundle on the UI thread.
	 */
	public interface UiCallBack {
		public void doInUi(Bundle bundle);
	}
}

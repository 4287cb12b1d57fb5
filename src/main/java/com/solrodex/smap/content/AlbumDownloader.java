/*
 * Fetches one album resource by ID for an activity, either reusing an up-to-date cached copy or
 * posting a form request and streaming the response to disk on an AsyncTask. download() first
 * stores the storage directories and the album's expected time and size in fields. It then checks
 * for a current cached copy, a network connection and free space, and starts a DownloadTask only
 * if all three checks pass. The task reads those same fields from its background thread. A
 * finished file is written to the save directory, checked against the expected size, then moved
 * into the cache directory. That cache path is reported to the DownloadListener together with a
 * status code.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.GameConstants;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.AlbumItem;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.StorageUtils;
import com.solrodex.smap.ui.DialogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * アルバムリソースダウンロードクラス.
 */
public class AlbumDownloader {
	static final String TAG = AlbumDownloader.class.getSimpleName();

	/**
	 * Receives each outcome of download() that reaches a callback: 200 with the cache path on
	 * success, 803 with the existing cached path, and otherwise the status with a null path.
	 */
	public interface DownloadListener {
		/**
		 * 保存完了時の処理.
		 * 
		 * @param status
		 *            HTTP通信のステータス
		 */
		public void onDownloaded(int status, String filePath, String albumId);

	}

	private BaseActivity activity = null;
	private AppConfig strings = null;
	private DownloadListener listener = null;
	private ProgressDialog progressDialog;
	private String saveDir;
	private String cacheDir;
	private SgpApplication app;
	/**
	 * Expected size of the album file from its AlbumItem; used for the free-space check before
	 * starting and again to validate the length of the written file.
	 */
	private long requiredBytes;
	/** ダウンロードファイルの更新日時（秒） */
	private long fileTime;
	/**
	 * Absolute path of the file in the cache directory; set by saveToCache on the background
	 * thread and read by onDownloadFinished on success.
	 */
	private String filePath;

	/**
	 * コンストラクタ.
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param listener
	 *            リスナー
	 */
	public AlbumDownloader(BaseActivity activity, DownloadListener listener) {
		this.activity = activity;
		strings = AppConfig.getInstance(activity);
		app = (SgpApplication) activity.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * Moves the finished download from saveDir to cacheDir under the same name, creating the cache
	 * directory first if it is absent, then records lastModifiedTime for this ID in the database.
	 */
	private void saveToCache(String audioId, long lastModifiedTime) {
		// アルバムリソースの保存フォルダからキャッシュフォルダに移動する
		File movieFile = new File(saveDir, audioId);
		File dir = new File(cacheDir);
		// キャッシュディレクトリが存在しない場合
		if (!dir.exists()) {
			// 作成する
			dir.mkdirs();
		}
		// キャッシュ フォルダのファイルオブジェクトを作成する
		File cacheFile = new File(dir, audioId);
		// ファイル移動と更新日時の保存を行う
		FileStorageUtil.moveFileChannel(movieFile, cacheFile, activity);
		SmapDatabase.getInstance().saveDownloadModified(
				audioId, lastModifiedTime);

		filePath = cacheFile.getAbsolutePath();
	}

	/**
	 * The fields set here (saveDir, cacheDir, fileTime, requiredBytes) are read later by the
	 * DownloadTask, so a later call replaces them for any task still running.
	 */
	public synchronized void download(String audioId) {
		// sdLocationを取得
		String sdLocation = app.getStoragePath() + "/";
		SgpLog.debug(TAG, "getSDCardPath: " + sdLocation);
		// Both paths are storage root, package name and a constant suffix; saveDir receives the
		// raw download and cacheDir the verified file.
		saveDir = sdLocation + activity.getPackageName() + GameConstants.SAVE_DIR;
		cacheDir = sdLocation + activity.getPackageName() + GameConstants.CACHE_DIR;
		
		// The result is dereferenced directly, so audioId must be known to LoadDataManager.
		AlbumItem item = LoadDataManager.getInstance().findGroup(audioId);
		fileTime =  item.getFileTime();
		requiredBytes =  item.getRequiredBytes();

		// 更新日時チェック
		if (FileStorageUtil.hasUpToDateDownload(cacheDir, audioId,
				 fileTime)) {
			// リソースファイルがすでに存在するとき
			// ダウンロードせず、もともとあったファイルを使う
			String filePath = cacheDir + audioId;
			if (listener != null) {
				// 803 reports that the cached file is reused and no request is made.
				listener.onDownloaded(803, filePath, audioId);
			}
		} else if (!SgpUtility.isNetworkConnected(activity)) {
			// オフラインエラー
			AlertDialogs.showDialog(activity,
					strings.getString("SGP_MSG_ERR_NETWORK"));

			if (listener != null) {
				// Status 0 reports the offline case, after the network alert is shown.
				listener.onDownloaded(0, null, audioId);
			}

		} else if (!StorageUtils.hasSpace(requiredBytes, sdLocation)) {
			// ストレージの空き容量がファイルサイズより小さい
			String message = String.format(
					strings.getString("storage_not_capacity"), sdLocation,
					StorageUtils.getFreeMegabytes(sdLocation));
			AlertDialogs.showDialog(activity, message);
			if (listener != null) {
				// 800 reports that free space at sdLocation is below requiredBytes.
				listener.onDownloaded(800, null, audioId);
			}

		} else {
			// 非同期ダウンロード
			new DownloadTask().execute(audioId);
		}

	}


	/**
	 * Handles one album; params[0] is the album ID, kept in albumId so the result callback can
	 * pass it to the listener.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Integer> {
		/** アルバムID */
		private String albumId;

		/**
		 * メインスレッドから呼ばれ、非同期処理の前に行いたい処理を実行する.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A dialog that is already showing is reused instead of creating another.
			if (progressDialog == null && activity != null) {
				// プログレス・ダイアログを表示する
				progressDialog = DialogUtils.createDownloadProgressDialog(activity,
						strings.getString("download_title"),
						strings.getString("download_message"), false);
				progressDialog.show();
			}
		}

		/**
		 * バックグラウンドスレッドで行いたい処理を実行する.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			return downloadAlbum(params);
		}

		@Override
		protected void onProgressUpdate(Integer... p) {
			onDownloadProgress(p);
		}

		@Override
		protected void onPostExecute(Integer status) {
			onDownloadFinished(status);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * プログレス更新後の処理.
		 * 
		 * @param p
		 */
		protected void onDownloadProgress(Integer[] p) {
			super.onProgressUpdate(p);
			if (progressDialog != null) {
				// 進捗状況の設定
				progressDialog.setProgress(progressDialog.getProgress() + p[0]);
			}
		}

		/**
		 * ダウンロード終了時の処理.
		 * 
		 * @param status
		 *            アルバムリソースのダウンロードのステータス
		 */
		protected void onDownloadFinished(Integer status) {
			super.onPostExecute(status);

			SgpLog.debug(TAG, "ダウンロードステータス: " + status);

			DialogUtils.dismissProgress(progressDialog);
			// Cleared so the next task's onPreExecute creates a new dialog.
			progressDialog = null;

			// Only 200 is success; any other returned status (0, server codes, 802, 805, 900)
			// shows the generic failure alert and reports a null path.
			if (status == HttpStatus.SC_OK) {
				// 正常にダウンロードされた場合
				if (listener != null) {
					listener.onDownloaded(status, filePath, albumId);
				}

			} else {
				// エラーの処理
				AlertDialogs.showDialog(activity,
						strings.getString("download_failed"));
				if (listener != null) {
					listener.onDownloaded(status, null, albumId);
				}

			}

		}

		/**
		 * アルバムリソースのダウンロード.
		 *
		 * @param params
		 *            アルバムID
		 */
		protected Integer downloadAlbum(String... params) {

			HttpResponse response = null;
			HttpPost httpRequest = null;
			BufferedInputStream reader = null;
			BufferedOutputStream writer = null;
			AndroidHttpClient httpClient = null;
			int status = HttpStatus.SC_OK;

			try {
				albumId = params[0];

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The request is a UTF-8 form post with identifier "2", the owner ID as authCode
				// and the album ID as aid.
				parameters.add(new BasicNameValuePair("identifier", "2"));
				parameters.add(new BasicNameValuePair("authCode", app
						.getOwnerId()));
				parameters.add(new BasicNameValuePair("aid", params[0]));

				String url = app.getBaseUrl() + "album/get/";

				httpRequest = new HttpPost(url);
				SgpLog.debug(TAG, String.format("url: %s", url));
				httpRequest
						.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

				SgpLog.debug(TAG,
						String.format("data: %s", httpRequest.toString()));

				String userAgent = System.getProperty("http.agent");
				httpClient = AndroidHttpClient.newInstance(userAgent);
				List<BasicHeader> headers = new ArrayList<BasicHeader>();
				// The X-SOL-UA header is added to every request of this client through
				// DEFAULT_HEADERS.
				headers.add(new BasicHeader("X-SOL-UA", SgpUtility
						.getUserAgent(activity)));
				httpClient.getParams().setParameter(
						ClientPNames.DEFAULT_HEADERS, headers);

				response = httpClient.execute(httpRequest);
				try {
					// If the status line cannot be read, status becomes 0, and since only 200
					// reaches the copy loop nothing is written.
					status = response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					SgpLog.error(TAG, e.getMessage());
					status = 0;
				}

				SgpLog.debug(TAG, "status: " + status);

				// キャッシュディレクトリの取得
				File[] cacheDirFiles = new File(cacheDir).listFiles();

				// ダウンロードファイルサイズ.
				float contentLength = response.getEntity().getContentLength();

				// キャッシュファイルが入るスペースが空いているかの判定
				// ダウンロードファイルサイズ×5より空き容量が少ないならキャッシュを削除
				float neededSize = contentLength * 5;
				long freeBytes = StorageUtils.getFreeBytes(app
						.getStoragePath());
				try {
					if (neededSize > freeBytes && cacheDirFiles != null
							&& cacheDirFiles.length != 0) {
						// ファイルをソートする
						Arrays.sort(cacheDirFiles, new FileAgeComparator(
								this));
						// ソート後の先頭のファイルを削除
						cacheDirFiles[0].delete();
					}
				} catch (Exception e2) {
					SgpLog.error(TAG, e2.getMessage());
					// 805 is returned when sorting or deleting throws; the finally block still
					// closes the client.
					return 805;
				}

				if (progressDialog != null) {
					progressDialog.setMax(100);
				}

				if (status == HttpStatus.SC_OK) {
					int current = 0;
					float percent = 0;
					// One percent of the content length, in bytes.
					float threshold = contentLength / 100;

					reader = new BufferedInputStream(response.getEntity()
							.getContent(), 1024);

					// 保存ディレクトリがなければ作る
					File file = new File(saveDir);
					if (!file.exists()) {
						file.mkdirs();

					} else {
						file.delete();
						file.mkdir();

					}
					file = new File(saveDir, params[0]);
					writer = new BufferedOutputStream(
							new FileOutputStream(file, false));
					byte[] buff = new byte[1024];
					int i = 0;
					while ((i = reader.read(buff)) > 0) {
						writer.write(buff, 0, i);
						// current counts bytes since its last reset and goes back to 0 once it
						// reaches threshold; with contentLength 102400 (threshold 1024) and
						// 1024-byte reads, the published values run 0, 1, 0, 1…, so the dialog
						// grows by one every two reads.
						percent = ((current / contentLength) * 100);
						publishProgress((int) percent);
						if (current < threshold) {
							current += i;
						} else {
							current = 0;
						}
						if (isCancelled()) {
							// キャンセルされた場合
							return 100;
						}

					}

					writer.flush();
					

					// Compares requiredBytes with the written length; on mismatch the file is
					// deleted and 802 returned, otherwise it is moved into the cache with fileTime
					// and 200 returned.
					if (!FileStorageUtil.isSameTimestamp(
							requiredBytes, file.length())) {
						// サイズが一致しない場合はダウンロードエラー
						FileStorageUtil.deleteFile(params[0], saveDir);
						status = 802;

					} else {
						// サイズが一致するときはキャッシュに保存
						saveToCache(params[0], fileTime);
						status = HttpStatus.SC_OK;

					}
					
				}

			} catch (UnsupportedEncodingException e) {
				SgpLog.error(TAG, e.getMessage());
				// 900 is the result for encoding, I/O and any other exception alike.
				status = 900;

			} catch (IOException e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;


			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;


			} finally {
				// Closing errors are only logged; the status already set is still returned.
				try {
					if (httpClient != null) {
						httpClient.close();
					}
					if (reader != null) {
						reader.close();
					}
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e2) {
					SgpLog.error(TAG, e2.getMessage());
				}
			}

			return status;

		}

	}

}

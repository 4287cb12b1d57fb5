/*
 * Fetches a scenario file by serial id, either reusing a stored copy that is still current or
 * downloading it with an HTTP POST. downloadScenario looks the item up through LoadDataManager and
 * checks the prologue folder (type 1) or the external folder for a current copy. It then checks
 * connectivity and, for type 2, free space, before starting DownloadTask, which streams the
 * response into scenarioDir, checks the written length and hands the file to copyFile. Results
 * reach the ScenarioListener as a code, a path or null, and the id. The directory, size,
 * update-time, type, dialog and final-path fields are set by downloadScenario and read later by
 * the task, so they hold the values from the latest call.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import com.solrodex.sgp.BaseActivity;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.constants.SmapConstants;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.ui.DialogUtils;
import com.solrodex.smap.support.FileStorageUtil;
import com.solrodex.smap.support.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ScenarioDownloader {
	final static String TAG = ScenarioDownloader.class.getSimpleName();
	private BaseActivity context = null;
	private SgpApplication app = null;
	private ProgressDialog progressDialog;
	private String scenarioDir;
	private String externalDir;
	/**
	 * Set by copyFile on the background thread and read by onPostExecute only when the status is
	 * 200.
	 */
	private String downloadFilePath;
	private ScenarioListener listener = null;
	/**
	 * Update time of the scenario item, multiplied by 1000 for setLastModified, which takes
	 * milliseconds, so it is held in seconds.
	 */
	private long sqliteUpdate;
	/**
	 * Expected byte length: used for the type 2 space check and compared with the length of the
	 * downloaded file.
	 */
	private long sqliteSize;
	/**
	 * 1 selects the prologue folder under internal files; any other value selects externalDir, and
	 * only 2 gets the free-space check.
	 */
	private int scenarioType;

	/**
	 * The context's application must be an SgpApplication, or the cast throws. The listener may be
	 * null, since every callback checks it first.
	 */
	public ScenarioDownloader (BaseActivity context, ScenarioListener listener) {
		this.context = context;
		this.app = (SgpApplication)((BaseActivity)this.context).getApplication();
		this.listener = listener;
	}

	/**
	 * Runs on the task's background thread after a download whose length check passed. It moves
	 * the file from scenarioDir into filesDir/prologue/ for type 1 or into externalDir otherwise,
	 * creating the folder when missing, and records the modified time for the id.
	 */
	private void copyFile(String id, long modified, int type) {
		SgpLog.debug(
			TAG,
			"copyFile id = "+id
		);

		File sourceLocation = new File (this.scenarioDir, id);
		File targetLocation = null;

		if (type == 1) {
			File proloDir = new File(
				this.context.getFilesDir().getAbsolutePath() + "/prologue/"
			);
			SgpLog.debug(
				TAG,
				"copyFile dir = "+proloDir.getAbsolutePath()
			);
			if (!proloDir.exists()) {
				proloDir.mkdirs();
			}
			targetLocation = new File(proloDir, id);
		} else {
			SgpLog.debug(
				TAG,
				"copyFile プロローグ以外"
			);
			File targetDir = new File(externalDir);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			targetLocation = new File(targetDir, id);
		}
		FileStorageUtil.moveFileChannel(
			sourceLocation,
			targetLocation,
			context
		);
		SgpLog.info(TAG, "copyFile copyTransferDelete");

		SmapDatabase.getInstance().saveDownloadModified(
			id,
			modified
		);

		// Taken after the move, so the listener gets the final location rather than the one under
		// scenarioDir.
		downloadFilePath = targetLocation.getAbsolutePath();

		SgpLog.debug(
			TAG,
			"copyFile mDownloadFilePath = "+downloadFilePath
		);
	}

	/**
	 * The lock covers only the checks and field setup; the download itself runs in DownloadTask
	 * after this method returns.
	 */
	synchronized public void downloadScenario(String scenarioId) {
		SgpLog.info(
			TAG,
			"downloadScenario　scenarioId = "+scenarioId
		);

		ResourceHelper helper = new ResourceHelper(context);
		String packageName = context.getPackageName();
		String sdcardPath = app.getStoragePath() + "/";
		SgpLog.debug(
			TAG,
			"getSDCardPath: " +
			sdcardPath +
			" packageName = " +
			packageName
		);

		// Both directories start with the storage path. They are rebuilt on every call, and the
		// task reads them from these fields.
		scenarioDir = sdcardPath + packageName + SmapConstants.SCENARIO_DIR;
		externalDir = sdcardPath + packageName + SmapConstants.EXTERNAL_DIR;

		// The result is used without a null check, so scenarioId must match a loaded item.
		ScenarioItem scenarioItem =
		LoadDataManager
		.getInstance()
		.findItemBySerial(
			scenarioId
		);

		SgpLog.debug(
			TAG,
			"scenarioId = "+scenarioId
		);

		sqliteUpdate = scenarioItem.getSqliteUpdate();
		SgpLog.debug(
			TAG,
			"mSQLiteUpdate = "+sqliteUpdate
		);

		sqliteSize = scenarioItem.getSqliteSize();
		SgpLog.debug(
			TAG,
			"mSQLiteSize = "+sqliteSize
		);

		scenarioType = scenarioItem.getScenarioType();
		SgpLog.debug(
			TAG,
			"mScenarioType = "+scenarioType
		);

		String charaName = scenarioItem.getCharaName();
		SgpLog.debug(TAG, "charaName = "+charaName);

		String path = null;
		// A type 1 copy that isFileFresh accepts is reported as 803 with path plus id, and no
		// network access happens.
		if (scenarioType == 1) {
			// prologueディレクトリ
			SgpLog.info(TAG, "SCENARIO_TYPE_VALUE_PROLOGE");

			path = context.getFilesDir().getAbsolutePath()+"/prologue/";
			boolean hasSame = FileStorageUtil.isFileFresh(
				scenarioId,
				path,
				sqliteUpdate
			);

			if (hasSame) {
			// ファイルが存在した場合、listener返す
				if (listener != null) {
					SgpLog.debug(
						TAG,
						"to mScenarioListener.onDownloadFinished = "+path+scenarioId
					);
					listener.onScenarioResult(
						803,
						path+scenarioId,
						scenarioId
					);
				}
				return;
			}
		} else {
			// プロローグ以外
			SgpLog.info(TAG, "プロローグ以外");

			path = externalDir;

			boolean hasSame = FileStorageUtil.hasUpToDateDownload(
				path,
				scenarioId,
				sqliteUpdate
			);

			if (hasSame) {
				SgpLog.info(TAG, "プロローグ以外 ファイル存在");
			// ファイルが存在した場合、listener返す
				if (listener != null) {
					SgpLog.info(
							TAG,
							"to onDownloadFinished ファイル存在の為ダウンロード省略 path + scenarioId = " +
							path+scenarioId
						);
					listener.onScenarioResult(
						803,
						path+scenarioId,
						scenarioId
					);
				}
				return;
			}
		}

		// Offline, any existing file is reported with 803, even one the freshness check rejected;
		// with no file, a dialog is shown and code 0 is sent with a null path.
		if (!SgpUtility.isNetworkConnected(context)) {
			SgpLog.info(TAG, "ネットワーク接続失敗");
		//ネットワーク接続失敗
			File file = new File(path, scenarioId);
			if (file.exists()) {
				SgpLog.info(TAG, "ファイルが存在");
			//ファイルが存在した場合
				if (listener != null) {
					listener.onScenarioResult(
						803,
						path+scenarioId,
						scenarioId
					);
					SgpLog.info(
						TAG,
						"to mScenarioListener.onDownloadFinished path + scenarioId = "+path+scenarioId
					);
				}
			} else {
				SgpLog.info(TAG, "ファイルが無し");
			//ファイルが無し
				AlertDialogs.showDialog(
					context,
					helper.getString("dialog_msg_need_internet_access")
				);
				if (listener != null) {
					listener.onScenarioResult(
						0,
						null,
						scenarioId
					);
				}
			}
		} else {
			SgpLog.debug(
				TAG,
				"mScenarioType = "+scenarioType
			);
			// On shortage the message is formatted with the storage path and free megabytes, the
			// listener gets 804 with a null path, and no task starts.
			if (scenarioType == 2) {
			// プロローグ以外の場合、SDカードの空き容量をチェック
				SgpLog.debug(
					TAG,
					"プロローグ以外の場合、SDカードの空き容量をチェック"
				);

				if ( !StorageUtils.hasSpace(
					sqliteSize,
					sdcardPath)) {
				// Dカード容量不足の場合はメッセージを出力
					SgpLog.debug(
						TAG,
						"Dカード容量不足の場合はメッセージを出力"
					);
					String message =
						String.format(
						helper.getString("storage_not_capacity"),
						sdcardPath,
						StorageUtils.getFreeMegabytes(sdcardPath)
					);

					AlertDialogs.showDialog(context, message);

					if (listener != null) {
						SgpLog.debug(
							TAG,
							"to onDownloadFinished scenarioId = "+scenarioId
						);
						listener.onScenarioResult(
							804,
							null,
							scenarioId
						);
					}
					return;
				}
			}

			// AsyncTask runs onPreExecute on this thread before execute returns, so the progress
			// dialog is up before the log line below.
			new DownloadTask().execute(scenarioId);
			SgpLog.debug(
				TAG,
				"事前チェックOK ダウンロード処理 scenarioId = "+scenarioId
			);
		}
	}

	/**
	 * params[0] is the scenario id. The Integer result is a status code passed to onPostExecute:
	 * the HTTP status, 0 if it could not be read, 802 for a length mismatch, 805 for a failed
	 * cleanup, or 900 for an exception.
	 */
	class DownloadTask extends AsyncTask<String, Integer, Integer> {
		private String scenarioId;

		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is kept in a field and is created only when none exists yet. A task that
			// starts while it is shown reuses the same dialog.
			if (progressDialog == null) {
				if (context != null) {
					final ResourceHelper helper = new ResourceHelper(context);
					progressDialog = DialogUtils.createDownloadProgressDialog(
						context,
						helper.getString("download_title"),
						helper.getString("download_message"),
						false
					);

					progressDialog.show();
				}
			}
		}

		protected Integer doInBackground(String... params) {
			SgpLog.debug(
				TAG,
				"doInBackground"
			);

				int status = 0;
				BufferedInputStream input = null;
				BufferedOutputStream output = null;
				AndroidHttpClient httpClient = null;
				// Kept in the task so onPostExecute can report which scenario finished.
				scenarioId = params[0];
			try {
			//HttpPostにデータを詰めてリクエストする
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				data.add(new BasicNameValuePair("identifier", "2"));
				data.add(new BasicNameValuePair("authCode", app.getOwnerId()));
				data.add(new BasicNameValuePair("sid", scenarioId));
				String url = app.getBaseUrl() + "scenario/get/";
				final HttpPost httpPost = new HttpPost(url);
				SgpLog.debug(TAG, String.format("url: %s", url));
				httpPost.setEntity(new UrlEncodedFormEntity(data, HTTP.UTF_8));

				//リクエスト実行
				httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
				// Set as a default header on the client parameters, so the request carries
				// X-SOL-UA without adding it to httpPost.
				ArrayList<BasicHeader> headerList = new ArrayList<BasicHeader>(); 
				headerList.add(new BasicHeader("X-SOL-UA", SgpUtility.getUserAgent(context))); 
				httpClient.getParams().setParameter( 
					ClientPNames.DEFAULT_HEADERS, headerList 
				);
				HttpResponse response = httpClient.execute(httpPost);
				// If reading the status fails, status stays 0, so nothing is written and
				// onPostExecute treats it as a failure.
				try {
					//ステータスコードの取得
					status = response.getStatusLine().getStatusCode();
				} catch (Exception e) {
					SgpLog.error(TAG, e.getMessage());
					//statusに0が入っているとします。
				}

				SgpLog.debug(
					TAG,
					"ScenarioDownloadTask status: " +
					status
				);
				// HttpEntity gives a negative length when it is unknown, which makes size * 5
				// negative and lets the space check pass.
				final float size =
				response.getEntity().getContentLength();
				// This runs before the status is checked. For example, a 20 MB response needs 100
				// MB free; otherwise the single file that sorts first under FileAgeComparator in
				// externalDir is deleted.
				boolean hasExternalSpace =
				size * 5 <= StorageUtils.getFreeExternalBytes();
				if (!hasExternalSpace) {
					SgpLog.info(
						TAG,
						"シナリオサイズの5倍の空き容量以下になった場合、もっとも古いシナリオを削除"
					);
					// シナリオサイズの5倍の空き容量以下になった場合、もっとも古いシナリオを削除
					File externalFoilder = new File(externalDir);
					File[] files = externalFoilder.listFiles();
					try {
						if (files != null && files.length != 0) {
							Arrays.sort(files, new FileAgeComparator(this));
							files[0].delete();
						}
					} catch (Exception e) {
						SgpLog.error(TAG, e.getMessage());
						return 805;
					}
				}
					// The maximum is 100, so progress is counted in percent.
					if (progressDialog != null)
					{
						progressDialog.setMax(100);
					}

				if (status == 200) { //正常に受信できたら
					//レスポンスを取得
					HttpEntity entityResponse = response.getEntity();
					//コンテンツを取り出す
					InputStream inputStream = entityResponse.getContent();
					
					//ファイルを読み込むInputSteamを開く
					input = new BufferedInputStream(inputStream, 1024);

					// When the folder is missing it is created; when it is present, delete and
					// mkdir are called and their results are ignored.
					File file = new File(scenarioDir);

						SgpLog.info(
							TAG,
							"file = "+file
						);

					// if file doesnt exists, then create it
					if (!file.exists()) {
						file.mkdirs();
						SgpLog.debug(TAG, "!file.exists");
					} else {
						file.delete();
						file.mkdir();
						SgpLog.debug(TAG, "file.exists");
					}

					//保存先のOutputStreamを開く。
					File targetFile = new File(scenarioDir, scenarioId);
					// Append is false, so any earlier file with this id is overwritten.
					FileOutputStream fos = new FileOutputStream(targetFile, false);
					output = new BufferedOutputStream(fos);

					// バッファを作る
					byte data2[] = new byte[1024];

					//この3つを利用してプログレスバーの表示を変更
					int total = 0;

					int count = 0;
					// div is one percent of size, and each value published is added to the
					// dialog's progress. For size 10000 and 1024-byte reads: the first read
					// publishes 0 and total becomes 1024; the second publishes 10 and total is
					// reset to 0, so the published values alternate 0, 10, 0, 10.
					float div = size / 100.0f;
					while ((count = input.read(data2)) > 0) {
						//プログレスバー表示処理
						//ファイルに書き込む。
						//総ダウンロード容量にDLしたファイルサイズをインクリメント

						output.write(data2, 0, count);

						publishProgress(
							(int)((float)((float)total / size) * 100)
						);

						if (total < div) {
							total += count;
						} else {
							total = 0;
						}
						// Checked after each chunk. A cancelled task goes to onCancelled instead
						// of onPostExecute, so the listener is not called.
						if (isCancelled()) {
							return 100;
						}
					}
					output.flush();

					targetFile.setLastModified(sqliteUpdate * 1000);

					// The expected size and the written length are passed in. On a match the file
					// is moved and status stays 200; otherwise the partial file is deleted and 802
					// is returned.
					boolean hasSame = FileStorageUtil.isSameTimestamp(
						sqliteSize,
						targetFile.length()
					);

					if (hasSame) {
				SgpLog.warning(
					TAG,
					"ファイルをコピー to copyFile"
				);
						copyFile(scenarioId, sqliteUpdate, scenarioType);
					} else {
				SgpLog.debug(
					TAG,
					"ダウンロードしたファイルサイズ異なる"
				);
						FileStorageUtil.deleteFile(scenarioId, scenarioDir);

						return 802;
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;
			} catch (IOException e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;
			} catch (Exception e) {
				SgpLog.error(TAG, e.getMessage());
				status = 900;
			} finally {
				// This also runs for the early returns of 100, 802 and 805.
				try {
						if (httpClient != null) {
							httpClient.close();
						}
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					SgpLog.error(TAG, e.getMessage());
				}
			}

			return status;
		}

		/**
		 * Runs on the UI thread. Clearing the field lets the next task create a new dialog. Any
		 * status other than 200 shows download_failed and reports a null path.
		 */
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);

			SgpLog.debug(
				TAG,
				"ダウンロードステータス: "+status
			);

			DialogUtils.dismissProgressDialog(progressDialog);
			progressDialog = null;

			if (status == 200) {
				if (listener != null) {
					listener.onScenarioResult(
						status,
						downloadFilePath,
						scenarioId
					);
				}
			} else {
				ResourceHelper helper = new ResourceHelper(context);
				AlertDialogs.showDialog(
					context,
					helper.getString("download_failed")
				);

				if (listener != null) {
					listener.onScenarioResult(status, null, scenarioId);
				}
			}

			return;
		}

		/**
		 * Only the superclass step runs, so a cancelled download leaves the dialog up and sends no
		 * result.
		 */
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Each published value is added to the current progress rather than replacing it.
		 */
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

			if (progressDialog != null)
			{
				progressDialog.setProgress(
					progressDialog.getProgress() + progress[0]
				);
			}
		}
	}

	/**
	 * Receives a result code, the file path or null, and the scenario id.
	 */
	public interface ScenarioListener {
		public void onScenarioResult(int result, String path, String id);
	}
}

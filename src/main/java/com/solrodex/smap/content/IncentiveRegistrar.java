/*
 * Posts an incentive event to the "incentive/index/" API and, through IncentiveResponseHandler,
 * keeps a local record in SmapDatabase when the send is not confirmed. sendRegistration stores the
 * auth code, term id, event type and timestamp in this object before posting, because the handler
 * reads them back to delete or save the record. A second send on the same instance before the
 * first reply arrives overwrites those values.
 */
package com.solrodex.smap.content;

import android.content.Context;

import com.solrodex.sgp.ApiClient;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.loader.SmapDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * インセンティブ登録をするためのタスク。
 *
 */
public class IncentiveRegistrar {

	static final String TAG = IncentiveRegistrar.class.getSimpleName();
	private Context context = null;
	private SgpApplication app = null;

	String eventType = null;
	String authCode = null;
	String termId = null;
	private long timestamp = 0;

	/**
	 * コンストラクタ。
	 */
	public IncentiveRegistrar(Context context) {

		// Keeps only the application context, which also serves as the SgpApplication.
		this.context = context.getApplicationContext();
		this.app = (SgpApplication)context.getApplicationContext();
	}

	/**
	 * ローカルに保存する。
	 */
	final void saveIncentiveLocally() {

		SgpLog.debug(TAG, "--------registIncentiveInfo NG");
		// Initializes the database with the application context if it has not been set up yet.
		if (SmapDatabase.getInstance() == null) {
			SmapDatabase.init(context);
		}
		SmapDatabase.getInstance().saveSendIncentive(authCode, termId, eventType, timestamp);
	}

	/**
	 * Web上のインセンティブ登録APIに対して、
	 * イベントタイプを送信する。
	 */
	public void register(String evt, long checkDate) {

		// Owner id and term id come from the application object.
		String id = app.getOwnerId();
		String identifier = "2";
		String termId = app.getTermId();
		sendRegistration(identifier, id, termId, evt, checkDate);
	}

	/**
	 * Web上のインセンティブ登録APIに対して、
	 * イベントタイプを送信する。
	 */
	public void sendRegistration(String identifier,
			String authCode, String termId, String evt, long checkDate) {

		// 失敗時にローカル保存するために保持する
		eventType = evt;
		this.authCode = authCode;
		this.termId = termId;
		timestamp = checkDate;

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	params.add(new BasicNameValuePair("identifier", identifier));
		params.add(new BasicNameValuePair("authCode", this.authCode));
		params.add(new BasicNameValuePair("termId", this.termId));
		params.add(new BasicNameValuePair("eventType", this.eventType));

		// checkDate is sent in whole seconds, so 1234567 milliseconds becomes "1234".
		String delim = String.valueOf(timestamp / 1000L);
		params.add(new BasicNameValuePair("checkDate", delim));

		String url = this.app.getBaseUrl() + "incentive/index/";

		SgpLog.debug(TAG, "registIncentiveInfo url = " + url);
		ApiClient client = new ApiClient(context);
		client.post(new IncentiveResponseHandler(this), url, params);
	}
}

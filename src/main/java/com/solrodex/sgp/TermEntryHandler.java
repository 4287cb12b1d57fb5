/*
 * Takes the parsed reply of the term/entry request made for a PlayStarter session and turns it
 * into SgpApplication state or a callback on the session's listener. On success it requires a
 * non-blank termId and authCode and treats googleId, invitationCode and status as optional. It
 * stores them in the application, then calls onConnectionUnavailable with the term id and auth
 * code. Missing required keys or blank values end in code 424 and other exceptions in 900. The
 * retry dialog hands control to RetryChoiceListener, which resends the session's stored request.
 */
package com.solrodex.sgp;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;

/**
 * Handles the term/entry reply: 200 or 201 stores the entry, status 0 (no reply) offers a retry,
 * and any other status goes to onDialogResult with that code.
 */
class TermEntryHandler implements ApiClient.Callback {
	final PlayStarter session;

	TermEntryHandler(PlayStarter session) {
		this.session = session;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// The status value is cast straight to int, so a non-numeric status throws
			// ClassCastException and lands in the 900 branch, while a missing status key makes get
			// throw JSONException and gives 424.
			int res = 0;
			if (response != null) {
				// A null response leaves res at 0, so it takes the retry-dialog path, not onDialogResult.
				res = (int) response.get("status");
			}
			if (res == 200 || res == 201) {
				// term/entry成功
				JSONObject entryOjb = (JSONObject) response.get("entry");

				// termId取得
				String termId = (String) entryOjb.get("termId");
				if (termId == null || termId.trim().length() == 0) {
					throw new JSONException("termId is null");
				}

				// authCode取得
				String authCode = (String) entryOjb.get("authCode");
				if (authCode == null || authCode.trim().length() == 0) {
					throw new JSONException("authCode is null");
				}
				
				// googleId取得
				String googleId = null;
				if (entryOjb.has("googleId")) {
					googleId = (String) entryOjb.get("googleId");
				}
				
				// gameId取得
				String gameId = null;
				if (entryOjb.has("invitationCode")) {
					gameId = (String) entryOjb.get("invitationCode");
				}
				
				// status取得
				String strStatus = "0";
				if (entryOjb.has("status")) {
					strStatus = (String) entryOjb.get("status");
				}
				
				// データ保持
				int status = Integer.parseInt(strStatus);
				SgpApplication app = (SgpApplication) session.activity.getApplication();
				app.updateTermId(termId);
				app.updateOwner(authCode, googleId);
				app.setGameId(gameId);
				app.setSessionState(status);
				
				if (session.listener != null) {
					session.listener.onConnectionUnavailable(termId, authCode);
				}
				return;
			} else if (res == 0) {
				Context context = session.activity.getApplicationContext();
				String[] buttons = { context.getString(SgpResourceIds.StringIds.SGP_CAPTION_RERTY),
								 	 context.getResources().getString(android.R.string.cancel) };
				String message = session.activity.getString(SgpResourceIds.StringIds.SGP_MSG_ERR_NETWORK);
				
				AlertDialogs.showDialog(session.activity, new RetryChoiceListener(TermEntryHandler.this), message, null, buttons);
				return;
			}
			if (session.listener != null) {
				// 通信エラー時,異常終了時コールバック
				session.listener.onDialogResult(res);
			}
		} catch (JSONException e) {
			SgpLog.error(PlayStarter.TAG, e.getMessage());
			if (session.listener != null) {
				// 通信エラー時,異常終了時コールバック
				session.listener.onDialogResult(424);
			}
		} catch (Exception e) {
			SgpLog.error(PlayStarter.TAG, e.getMessage());
			if (session.listener != null) {
				// 通信エラー時,異常終了時コールバック
				session.listener.onDialogResult(900);
			}
		}
	}
}

/*
 * Drives a tag-based scenario script one row at a time. readScript takes the current entry of
 * lines, drops ';' comment rows, passes the rest to the inner ScenarioScript's processTag and then
 * advances readLine; the caller reads the resulting scene state (text, window, layers, choices,
 * screen effect, wait timer) from the returned ScenarioScript. Tag handlers share readLine, lines,
 * endLine and the wait timer with the outer reader and move readLine themselves for text blocks,
 * SELECT, IF, JUMP, END and DLSCRIPT, relying on readScript's increment afterwards. Read position,
 * layer images, sounds, window and screen settings go to GlobalPreferences as normal and auto-save
 * preferences so play can be resumed. When the script runs out, pending common prologue scripts
 * are loaded one by one before the reader pauses and the current activity is finished.
 */
package com.solrodex.smap.scenario.resources;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.solrodex.sgp.AppConfig;
import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.InitialDataLoadActivity;
import com.solrodex.smap.YouHaveGotMailActivity;
import com.solrodex.smap.constants.PrefKeys;
import com.solrodex.smap.content.IncentiveRegistrar;
import com.solrodex.smap.ItemDetailData;
import com.solrodex.smap.MailInfo;
import com.solrodex.smap.ScenarioItem;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;
import com.solrodex.smap.scenario.ScenarioInfo;
import com.solrodex.smap.scenario.ScenarioPrefs;
import com.solrodex.smap.scenario.ScenarioPrefs.ToggleOption;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.effect2.SlideImageEffect;
import com.solrodex.smap.scenario.view.NodeChain;
import com.solrodex.smap.scenario.view.RectTween;
import com.solrodex.smap.scenario.tree.BitmapCache;
import com.solrodex.smap.scenario.tree.SortedNodeList;
import com.solrodex.smap.support.BgmManager;
import com.solrodex.smap.support.BookmarkTags;
import com.solrodex.smap.support.GlobalPreferences;
import com.solrodex.smap.support.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/*
スクリプトの現在行を読み込みシーンに反映する。
*/
public class ScriptReader {
	/**
	 * Single shared reader. getInstance creates it on first use, and release drops it so the next
	 * getInstance builds a fresh one with empty state.
	 */
	private static ScriptReader instance = null;
	static final String TAG = ScriptReader.class.getSimpleName();

	/**
	 * Private so that getInstance is the only way to obtain a reader.
	 */
	private ScriptReader() { }

	/**
	 * Starts true. The text branch of processTag and showKeywordText set it false once text is
	 * shown; only callers of setReady set it back.
	 */
	private boolean ready = true;
	/**
	 * 文字表示中でないかどうかを取得します。
	 *
	 * @return 文字表示待ちでないときに{@code true}を返します。
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * 文字表示の完了状態をセットします。
	 *
	 * @param ready 文字表示を完了済みにするには{@code true}を、
	 * そうでなければ{@code false}をセットします。
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * True when no wait timer is set, or when the timer started by WAIT, CHAPTER_END, a blocking
	 * SOUND or an IMG effect reports done at the given frame time. clearWaitTimer returns it to
	 * the no-timer state.
	 */
	public boolean isWaitFinished(long currentTime) {
		// Has wait timer expired?
		return (waitTimer == null) || waitTimer.isDone(currentTime);
	}

	/**
	 * Index of the next KEYWAIT segment to show. processTag sets it to 0 when a new KEYWAIT row is
	 * split and again after the last segment.
	 */
	private int keywordIndex = 0;
	/** KEYWAITで区切ったテキストの読み取り位置をセットします。 */
	public void setKeywordIndex(int readLine) {
		this.keywordIndex = readLine;
	}

	/**
	 * Timer the caller polls through isWaitFinished; each new wait replaces it rather than
	 * queueing.
	 */
	private RectTween waitTimer = null;
	/**
	 * Current script split on newlines. While a SCRIPT call runs it holds the called script, and
	 * several handlers strip comments from its entries in place.
	 */
	private String[] lines = null;
	/**
	 * Segments of the current KEYWAIT row. While non-null, readScript keeps readLine on that row,
	 * so each call shows one more segment.
	 */
	private String[] keywordLines = null;
	/**
	 * Concatenation of the KEYWAIT segments shown so far for the current row; it is cleared
	 * together with keywordLines.
	 */
	private String accumulatedText = "";

	/**
	 * Scene state returned by readScript. loadScenarioFile and loadCommonScript replace it with a
	 * new object, which discards layers, history and choices; loadDownloadedScript keeps it.
	 */
	private ScenarioScript scenario = new ScenarioScript();

	/**
	 * ScenarioScriptインスタンスを取得します。
	 *
	 * @return ScenarioScriptインスタンスを返します。
	 */
	public ScenarioScript getScenario() {
		return scenario;
	}

	/**
	 * スクリプトの現在行を読み込み、タグを処理します。
	 * 読み込む行がなければ未読の共通プロローグを読み込み、それもなければスクリプトを終了します。
	 *
	 * @param painter
	 * @param canvasLoaded
	 */
	public ScenarioScript readScript(CanvasPainter painter, boolean canvasLoaded) {
		// Works in three cases. Inside a SCRIPT call it reads from commonLines and returns to the
		// caller's next row when they run out. With no rows left it loads the next pending common
		// prologue, or, when none is pending, pauses the scene and ends the activity. Otherwise it
		// reads lines[readLine]. canvasLoaded is stored in skipping, which IMG, SCROLL and SOUND
		// use to drop effects and times. After the tag runs, readLine is incremented unless a
		// KEYWAIT row still has segments, so handlers that reposition reading point readLine at
		// the row before the one to read next.
		GlobalPreferences pref = GlobalPreferences.getInstance();
		String script = new String();

		// スキップ中はcanvasLoadedがtrue
		skipping = canvasLoaded;

		// commonLinesがnullでない時は、SCRIPTタグで呼び出したスクリプトを読み込み中
		if( commonLines != null) {
			// The saved position is the SCRIPT row in the caller, because readLine here indexes
			// the called script; resuming therefore re-enters at the call.
			SgpLog.info(TAG, "現在のスクリプト状況を古い行（＝スクリプト呼び出しの直前行）でセーブ oldReadLine = " + savedReadLine);
			pref.putPref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(savedReadLine));
			pref.putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(savedReadLine));
			// Example: SCRIPT at caller index 10 and a called script of 5 rows. Once readLine
			// reaches 5, lines goes back to the caller, readLine becomes 11 and lines[11] is read
			// in this same call. If the caller has no index 11, script stays empty and the
			// empty-row path is taken.
			if( readLine >= commonLines.length ) { // common file end
				// 呼び出し元スクリプトの次の行へ戻る
				lines = callerLines;
				readLine = savedReadLine + 1;
				if( readLine < lines.length ) { // main file not end
					script = lines[readLine];
				}
				// Clearing commonLines ends the call, so save points record positions again and
				// the next call takes the main-script branch.
				commonLines = null;
			} else {
				script = commonLines[readLine]; // get common script
			}
		} else {
			// Reached when no script is loaded yet or the main script has been read past its end.
			if( lines == null || readLine >= lines.length ) {
				List<String> pendingList = com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().getCommonPrologueList();
				if( pendingList == null || pendingList.size() == 0 ) {
					SgpLog.debug(TAG, "未読共通プロローグ無し");
					// When the flag is "false", this branch sets it to "true", clears the break
					// marker and the resume flag, registers with the incentive registrar and hands
					// over to InitialDataLoadActivity. With any other value, only the pause below
					// happens.
					if(pref.getPref("isCommonPrologue").equals("false")) {
						SgpLog.debug(TAG, "PREFS_KEY_PROLOGUE false");
						scenario.setPaused(true);
						StartActivity activity = (StartActivity) StartActivity.getCurrentActivity();
						com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().setReadBreakCommonPrologue("");
						pref.putPref("isCommonPrologue", "true");
						pref.putAutoSavePref("isCommonPrologue", "true");
						SgpLog.info(TAG, "共通プロローグ読了フラグをたてる");
						SgpLog.debug(TAG, "setResumeStoryFlag false");
						ScenarioPrefs.getInstance().setResumeStoryFlag(false);
						// ゲームのインセンティブシステムへ登録
						IncentiveRegistrar register = new IncentiveRegistrar(activity);
						SgpLog.debug(TAG, "start GameIncentiveRegistrationApi");
						register.register("2", System.currentTimeMillis());
						SgpLog.info(TAG, "read setIlligalTransition false");
						GlobalPreferences.getInstance().setIllegalTransition(false);

						Intent intent = new Intent(activity.getApplication(), InitialDataLoadActivity.class);
						SgpLog.debug(TAG, "to InitialDataLoadActivity");
						activity.startActivity(intent);
						activity.finish();
					} else {
						SgpLog.debug(TAG, "PREFS_KEY_PROLOGUE true");
					}
					SgpLog.info(TAG, "スクリプト終了フラグを立て、スクリプトを返す");
					// Returning without advancing readLine means every further call lands here
					// again until a script is loaded.
					scenario.setPaused(true);
					if (StartActivity.getCurrentActivity() != null){
						SgpLog.warning(TAG, "StartActivity.getInstance.finish");
						StartActivity.getCurrentActivity().finish();
					}
					SgpLog.warning(TAG, "read scenarioScript = " + scenario);
					return scenario;
				}
				SgpLog.debug(TAG, "未読共通プロローグ存在");
				// The pending file becomes the current script file and the break marker.
				// loadCommonScript then replaces lines and the scenario object, and readLine
				// restarts at 0.
				pref.putPref(PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE, pendingList.get(0));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE, pendingList.get(0));
				com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().setReadBreakCommonPrologue(pendingList.get(0));
				getInstance().loadCommonScript(pendingList.get(0));
				SgpLog.warning(TAG, "未読共通プロローグ存在 setReadLine(0)");
				getInstance().setReadLine(0);
				// 読み込んだ共通プロローグを未読リストから外す
				pendingList.remove(0);
				// The shortened list is stored back, so each prologue is loaded once. The scenario
				// returned below is the new object made by loadCommonScript.
				com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().setCommonPrologueList(pendingList);
			}
			script = lines[readLine]; // get main script
			SgpLog.warning(TAG, "read text = " + script);
		}
		// A blank row, or one made only of ';' comment rows, does no work and is marked ready so
		// the caller can advance without waiting.
		if( script.length() > 0 ) {
			// Strip comments
			String scriptTag = stripComments( script );
			if( scriptTag.length() > 0 ) {
				if( !scenario.needsUpdate ) {
				}
				// processTag may move readLine, swap lines or set keywordLines before the
				// increment below.
				scenario.processTag(painter, scriptTag);
			} else
				scenario.setReadyToContinue(true);
		} else
			scenario.setReadyToContinue(true);

		if( keywordLines == null ) {
			// Handlers that jump leave readLine on the row before their target, and this increment
			// moves onto it.
			++readLine;
			SgpLog.debug(TAG, "readLine++ readLine = " + readLine);
			// While drawing is enabled, the next row is compared case-insensitively with the debug
			// break text. A match disables the painter and clears the text. At the end of the
			// script lines[readLine] is out of range, and the catch skips the check.
			if( painter.isEnabled() ) {
				try {
					String from = GlobalPreferences.getInstance().getDebugBreakPointText().toLowerCase(Locale.ENGLISH);
					String to = lines[readLine].toLowerCase(Locale.ENGLISH);

					if( from.length() != 0 && to.indexOf( from ) != -1 ) {
						painter.setEnabled(false);
						GlobalPreferences.getInstance().setDebugBreakPointText("");
					}
				} catch(ArrayIndexOutOfBoundsException e) {}
			}
		}

		return scenario;
	}

	private boolean skipping = false;
	private boolean wrapEnabled = false;

	// Strip all line comments, which begin with ;
	private String stripComments(String input) {
		// Only rows whose very first character is ';' are dropped, and the kept rows are rejoined
		// with newlines. Example: rows a, ;x, b give a and b joined by one newline. Input made
		// only of comment rows gives an empty string.
		String[] lines = input.split("\n");
		String script = "";

		for( int i = 0; i < lines.length; i++ )
			if( !lines[i].startsWith(";") )
				if( script.length() == 0 )
					script = lines[i];
				else
					script += "\n" + lines[i];

		return script;
	}

	/**
	 * Evaluates a comparison using the code from getConditionOperator: 1 >=, 2 ==, 3 >, 4 <=, 5 <,
	 * and 6 for text equality, which case 2 switches to by itself. The left side is always a
	 * variable read with getExpParam. The right side is tried as an integer literal, then as a
	 * variable, then as 0. Example: "SCORE >= 3" with SCORE set to "5" gives left 5, right 3 and
	 * true. Any other code returns false.
	 */
	private boolean checkCondition(String condition, int oper) {
		boolean result = false;
		GlobalPreferences pref = GlobalPreferences.getInstance();

		// Spaces are removed first, so "A >= 3" and "A>=3" split the same way.
		String cond = condition.replaceAll(" " ,"");
		switch( oper ) {
			case 1:
			{
				String[] conditions = new String[2];
				conditions = cond.split(">=");

				int left=-1 ,right;
				try {
					// A variable that does not parse as an int leaves left at -1, so an unset
					// variable compares as -1.
					left = Integer.parseInt(pref.getExpParam(conditions[0]));
				} catch (NumberFormatException nfe) {}

				try {
					// A right side that is not a number is looked up as a variable; if that fails
					// too, it counts as 0.
					right = Integer.parseInt(conditions[1]);
				} catch (Exception e) {
					try {
						right = Integer.parseInt(pref.getExpParam(conditions[1]));
					} catch (NumberFormatException nfe) {
						right = 0;
					}
				}
				result = true;
				if (left < right) {
					result = false;
				}
			}
			break;
			case 2:
			{
				String[] conditions = new String[2];
				conditions = cond.split("==");
				// Falls through to a text comparison only when both checks hold. A set value that
				// is not numeric is compared as text.
				if (!StringUtils.isEmpty(pref.getExpParam(conditions[0])) && !StringUtils.isNumeric(pref.getExpParam(conditions[0]))) {
					// StringUtils.isNumeric accepts digits only, so a stored value such as "-2"
					// also takes the text comparison.
					oper = 6; // 文字判定へ
				}
				if (oper == 2) {
					int left=-1 ,right;
					try {
						left = Integer.parseInt(pref.getExpParam(conditions[0]));
					} catch (NumberFormatException nfe) {}

					try {
						right = Integer.parseInt(conditions[1]);
					} catch (Exception e) {
						try {
							right = Integer.parseInt(pref.getExpParam(conditions[1]));
						} catch (NumberFormatException nfe) {
							right = 0;
						}
					}
					result = true;
					if (left != right) {
						result = false;
					}
					break;
				}
				// no break
			}
			// Text equality: the right side is the value of the variable of that name when it is
			// set, otherwise the literal text. Example: NAME==ALICE with NAME set to "ALICE" and
			// no variable ALICE gives true.
			case 6:
			{
				String[] conditions = new String[2];
				conditions = cond.split("==");

				String right;
				if (StringUtils.isEmpty(pref.getExpParam(conditions[1]))) {
					right = conditions[1];
				} else {
					right = pref.getExpParam(conditions[1]);
				}
				result = true;
				if (!pref.getExpParam(conditions[0]).equals(right)) {
					result = false;
				}
			}
			break;
			case 3:
			{
				String[] conditions = new String[2];
				// Reached only when getConditionOperator found no >= or ==, so splitting on >
				// cannot cut through a >=.
				conditions = cond.split(">");

				int left=-1, right;
				try {
					left = Integer.parseInt(pref.getExpParam(conditions[0]));
				} catch (NumberFormatException nfe) {}

				try {
					right = Integer.parseInt(conditions[1]);
				} catch (Exception e) {
					try {
						right = Integer.parseInt(pref.getExpParam(conditions[1]));
					} catch (NumberFormatException nfe) {
						right = 0;
					}
				}
				result = true;
				if (left <= right) {
					result = false;
				}
			}
			break;
			case 4:
			{
				String[] conditions = new String[2];
				conditions = cond.split("<=");

				int left=-1 ,right;
				try {
					left = Integer.parseInt(pref.getExpParam(conditions[0]));
				} catch (NumberFormatException nfe) {}

				try {
					right = Integer.parseInt(conditions[1]);
				} catch (Exception e) {
					try {
						right = Integer.parseInt(pref.getExpParam(conditions[1]));
					} catch (NumberFormatException nfe) {
						right = 0;
					}
				}
				result = true;
				if (left > right) {
					result = false;
				}
			}
			break;
			case 5:
			{
				String[] conditions = new String[2];
				// As with > above, only used when no <= was found, so splitting on < is
				// unambiguous.
				conditions = cond.split("<");

				int left=-1 ,right;
				try {
					left = Integer.parseInt(pref.getExpParam(conditions[0]));
				} catch (NumberFormatException nfe) {}

				try {
					right = Integer.parseInt(conditions[1]);
				} catch (Exception e) {
					try {
						right = Integer.parseInt(pref.getExpParam(conditions[1]));
					} catch (NumberFormatException nfe) {
						right = 0;
					}
				}
				result = true;
				if (left >= right) {
					result = false;
				}
			}
			break;
		}
		return result;
	}

	/**
	 * Returns the operator code that checkCondition expects, or 0 when none is found. The tests
	 * run >= before > and <= before <, so "A>=3" yields 1 rather than 3. An operator at position 0
	 * is ignored, because indexOf must be greater than 0, which would leave no variable name.
	 * evaluateIf treats 0 as no condition, while startSelect's call to checkCondition with 0
	 * returns false and drops the choice.
	 */
	private int getConditionOperator(String condition) {
		int cond = 0;
		String input = condition.replaceAll(" " ,"");
		if ( input.indexOf(">=") > 0 ) {
			cond = 1;
		} else if ( input.indexOf("==") > 0 ) {
			cond = 2;
		} else if ( input.indexOf(">") > 0 ) {
			cond = 3;
		} else if ( input.indexOf("<=") > 0 ) {
			cond = 4;
		} else if ( input.indexOf("<") > 0 ) {
			cond = 5;
		}
		return cond;
	}

	/**
	 * 共通スクリプトの読み込み
	 *
	 * @param scriptFileName
	 */
	public void loadCommonScript(String scriptFileName) {
		// Loads a common prologue script. The scenario object is replaced, the file name is stored
		// as the current scenario, the open database instance is closed, a prologue database
		// instance is created, and the text at its start index is read. readLine is left for the
		// caller, which sets it to 0. If no text is found, lines keeps its previous content.
		SgpLog.error(TAG, "setCommonFile fileName = " + scriptFileName);
		// Clear the current SS
		scenario = new ScenarioScript();
		GlobalPreferences.getInstance().putPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO, scriptFileName);
		// Clear the current DB
		if(ScenarioDatabase.getInstance() != null){
			ScenarioDatabase.getInstance().close();
		}
		ScenarioDatabase.createPrologueInstance(GlobalPreferences.getInstance().getContext());
		ScenarioDatabase db = ScenarioDatabase.getInstance();
		String script = db.readTextValue(db.readStartIndex());
		if( script != null ) {
			// Replace ASCII chevrons with full width chevrons since chevrons are already used for tags
			// Now replace keywords for the player's name
			ScenarioPrefs sp = ScenarioPrefs.getInstance();
			// Each name gets full-width < > and ;, so a substituted name cannot open a tag or, at
			// the start of a row, be taken for a ';' comment row.
			String firstName = sp.getFirstName().replaceAll("<", "＜");
			firstName = firstName.replaceAll(">", "＞");
			firstName = firstName.replaceAll(";", "；");
			String lastName = sp.getLastName().replaceAll("<", "＜");
			lastName = lastName.replaceAll(">", "＞");
			lastName = lastName.replaceAll(";", "；");

			// Substitution happens before the split, so the keyword tags never reach processTag.
			// Example: first name X and last name Y turn the FULL_NAME tag into "X Y".
			script = script
					.replaceAll("<KEYWORD KEYWORD=\"FIRST_NAME\">", firstName)
					.replaceAll("<KEYWORD KEYWORD=\"LAST_NAME\">", lastName)
					.replaceAll("<KEYWORD KEYWORD=\"FULL_NAME\">", firstName + " " + lastName);
			lines = script.split("\n");
		}
	}
	/** SCRIPTタグで別スクリプトを呼び出した時の呼び出し元の行です。 */
	private int savedReadLine = 0;
	/**
	 * Rows of the script started by a SCRIPT tag. It is non-null while that call runs, which is
	 * how readScript and the save points tell a called script from the main one.
	 */
	private String[] commonLines = null;
	/** The caller's lines while a script called with SCRIPT runs (lines then holds the called script). */
	private String[] callerLines = null;

	/**
	 * 読み取り行をセットします。
	 */
	public void setReadLine(int _readLine) {
		// There is no bounds check. -1 is used so that readScript's increment lands on row 0, and
		// a value past the end makes the next readScript treat the script as finished.
		readLine = _readLine;
	}

	/**
	 * ダウンロードしたスクリプトの読み込み
	 *
	 * @param filename
	 */
	public void loadDownloadedScript(String filename) {
		// Replaces lines with a downloaded script, read by name from the current database
		// instance, using the same name-keyword substitution as loadScenarioFile. Unlike that
		// method it keeps the current scenario object, so layers, sounds and history carry over.
		// The caller sets readLine separately. If no text is found, lines is unchanged.
		SgpLog.error(TAG, "setDlFile fileName = " + filename);
		String script = ScenarioDatabase.getInstance().readTextValue(filename);
		if( script != null ) {
			// Replace ASCII chevrons with full width chevrons since chevrons are already used for tags
			// Now replace keywords for the player's name
			ScenarioPrefs sp = ScenarioPrefs.getInstance();
			String firstName = sp.getFirstName().replaceAll("<", "＜");
			firstName = firstName.replaceAll(">", "＞");
			firstName = firstName.replaceAll(";", "；");
			String lastName = sp.getLastName().replaceAll("<", "＜");
			lastName = lastName.replaceAll(">", "＞");
			lastName = lastName.replaceAll(";", "；");
			script = script
					.replaceAll("<KEYWORD KEYWORD=\"FIRST_NAME\">", firstName)
					.replaceAll("<KEYWORD KEYWORD=\"LAST_NAME\">", lastName)
					.replaceAll("<KEYWORD KEYWORD=\"FULL_NAME\">", firstName + " " + lastName);
			lines = script.split("\n");
		}
	}

	//　初期化
	public void clearWaitTimer() {
		// Drops the wait timer so that isWaitFinished reports true at once.
		waitTimer = null;
	}

	/**
	 * Scene state produced by processTag, plus the handler for each tag. It reads and writes the
	 * outer reader's readLine, lines, commonLines, keywordLines and waitTimer directly, so a
	 * handler can reposition reading or start a wait. After each readScript call the caller reads
	 * text, window bitmaps, layers, choices, screen settings and readyToContinue from it.
	 */
	public class ScenarioScript {
		public boolean hasSpeaker;
		public Bitmap nameBox;
		public String speakerName;
		public boolean textVisible;
		public Bitmap messageBox;
		public boolean firstPage;
		public boolean newPage;
		/**
		 * Choice text mapped to the row just after its SELECT row, kept in script order. Each
		 * SELECT rebuilds it, and failing conditions remove entries.
		 */
		public LinkedHashMap<String, Integer> choices;
		/**
		 * Set by readScript when the script and prologues have run out; nothing in this class
		 * clears it.
		 */
		private boolean pauseFlag = false;
		/**
		 * Set true when text is shown, and false by SCREEN.
		 */
		private boolean needsUpdate = false;
		private boolean hidden = false;
		/**
		 * Cleared at the start of every processTag call. IMG and SCROLL set it true again, while
		 * text, WAIT, SELECT, MAIL and LABEL leave it false, so the caller waits on those.
		 */
		private boolean readyToContinue = false;
		/**
		 * Written by BGCOLOR from its SRC hex value; black until then.
		 */
		private int textColor;
		private int screenColor;
		/**
		 * Screen effect code set by SCREEN: 3 FADE, 6 and 7 the blind wipes, 4 LOVE_PLUS. DIR IN
		 * turns 3, 6 and 7 into 2, 8 and 9. It stays 0 until a SCREEN tag names an effect.
		 */
		private int screenEffect;
		/**
		 * Transition time taken from SCREEN's TIME attribute. It is 30 by default and on
		 * non-numeric input.
		 */
		private int screenTime;
		private String text;
		private Bitmap background;
		private boolean chapterFlag = false;
		/**
		 * Backlog built from shown text and saved to PREFS_KEY_HISTORY; CHAPTER_END clears it.
		 */
		private String history = new String();
		private boolean choiceMode;
		private boolean locked;
		/**
		 * True from SELECT until an END is reached. It is saved as PREFS_KEY_SELECT so a resume
		 * knows a choice block was open.
		 */
		private boolean selecting;
		private boolean chapterEnded;

		/**
		 * Loads the message box and name box bitmaps in showWindow.
		 */
		private BitmapCache animator;
		/**
		 * CHAPTER_END releases every non-null slot.
		 */
		private SoundPlayer[] soundSlots = new SoundPlayer[10]; // The sound slots, ids 0 - 9
		private boolean bgVisible;
		/**
		 * Image layers keyed by layer number. The first IMG creates it, so it is null before any
		 * image, and scrollLayers then does nothing.
		 */
		private SortedNodeList layers;
		private boolean bgColorSet = false;

		/**
		 * Layer 0 is the background: an IMG on it sets background instead of a layer node and
		 * ignores X.
		 */
		private final int layerZero;
		private final int layerOne;
		private final int layerTwo;

		/**
		 * Defaults give black text and screen, a 30-frame screen time, no layers, and firstPage
		 * and newPage true, so the first text block is logged to history.
		 */
		public ScenarioScript(){
			layerZero = 0; // the background layer
			layerOne = 1;
			layerTwo = 2;
			layers = null;
			bgVisible = false;

			hasSpeaker = false;
			nameBox = null;
			speakerName = "";
			textVisible = false;
			messageBox = null;
			firstPage = true;
			newPage = true;

			animator = new BitmapCache();
			chapterEnded = false;
			selecting = false;
			endLine = 0;
			choices = new LinkedHashMap<String, Integer>();
			choiceMode = false;
			locked = false;
			textColor = Color.rgb(0x00, 0x00, 0x00); // 初期値は黒
			screenEffect = 0;
			screenColor = Color.rgb(0x00, 0x00, 0x00); // 黒色
			screenTime = 30;
			text = null;
		}

		public final Bitmap getBackground() { return background; }

		/**
		 * 表示幅に合わせて単語単位で折り返した文字列を返します。
		 *
		 * @param text
		 * @return
		 */
		public String wrapText(String text) {
			// Greedy word wrap used for the history. Words split on single spaces are added to a
			// row while the row's measured width plus a 26-pixel allowance fits within getState()
			// minus 26, and each paragraph ends with a newline. Every word keeps a trailing space.
			// Example: for words aa bb cc where "aa bb cc " is too wide, the result is "aa bb "
			// and "cc ", each followed by a newline. An empty paragraph yields a row holding a
			// single space.
			String output = "";
			int width = GlobalPreferences.getInstance().getState() - 16 - 10; // テキスト左右のマージン

			Paint paint = new Paint();
			paint.setTypeface(Typeface.SERIF);
			paint.setAntiAlias(true);
			paint.setTextSize(CanvasPainter.DEFAULT_TEXT_SIZE * (PrefKeys.SCREEN_WIDTH / 480.0F));

			String[] aPara = text.split("\n");
			for(int i=0; i<aPara.length; i++)
			{
				String workingLine = "";
				String[] wordsInLine = aPara[i].split(" ");
				for(int l=0;l<wordsInLine.length;l++)
				{
					String extendedLine = workingLine + wordsInLine[l] + " ";
					int fontWidth = 26;
					if( paint.measureText(extendedLine)+fontWidth > width) {
						// A word wider than a whole row is still emitted on its own row; an empty
						// working row is not flushed first.
						if( workingLine.length() > 0) {
							output += workingLine + "\n";
						}
						workingLine = wordsInLine[l] + " "; 	// start a new line

						// An overflow on the last word must be flushed here, because no later
						// iteration will emit workingLine.
						if( l == (wordsInLine.length - 1)) {
							String prString = wordsInLine[l] + " ";
							output = output + prString + "\n";
						}
					} else if(l==wordsInLine.length-1) {
						output += extendedLine +"\n";
					} else {
						workingLine = extendedLine;
					}
				}
			}

			return output;
		}

		/** SELECTブロックの終了行です。 */
		private int endLine;
		/**
		 * startSelect stores it and DLSCRIPT resets it to 0. END uses it to skip the rest of a
		 * choice block.
		 */
		public void setEndLine(int _endLine) { this.endLine = _endLine; }

		/**
		 * タグ処理
		 *
		 * @param painter
		 * @param scriptTag
		 */
		public void processTag(CanvasPainter painter, final String scriptTag) {
			// Reads the tag name as the first token after '<' and gathers NAME=value attributes,
			// then dispatches on the name, ignoring case. A row whose tag is not listed, or which
			// has no tag, is treated as text. Handlers may move readLine, start waitTimer or save
			// progress. readyToContinue is cleared first, so only handlers that set it again let
			// the caller advance without waiting.
			SgpLog.warning(TAG, "setAction scriptTag = " + scriptTag);

			readyToContinue = false;
			GlobalPreferences pref = GlobalPreferences.getInstance();
			// Matches '<', optional spaces, then the name up to a space, quote or '>'. For a text
			// row, the first '<' found anywhere in it is used.
			Pattern tagLabel = Pattern.compile("<[ ]*([^\"'<> ]*)");
			// Quotes are optional here, so a quoted value ends at its first whitespace or '>':
			// NAME="A B" yields A. WINDOW uses windowAttr below, which requires quotes, so the
			// same attribute yields A B there.
			Pattern attr = Pattern.compile("([^\\s]*)=\"?(.*?)\"?[\\s>]");
			Pattern windowAttr = Pattern.compile("([^\\s]*)=\"(.*?)\"[\\s>]");
			// These patterns read quoted values that may contain spaces, which the general
			// attribute pattern would cut short. COND, EXP and the MAIL fields use them.
			Pattern cond = Pattern.compile(" COND=\"(.*?)\"");
			Pattern exp = Pattern.compile(" EXP=\"(.*?)\"");
			Pattern mailId = Pattern.compile(" MAILID=\"(.*?)\"");
			Pattern name = Pattern.compile(" NAME=\"(.*?)\"");
			Pattern title = Pattern.compile(" TITLE=\"(.*?)\"");

			String scriptTagName = new String("");
			Matcher tagMatcher = tagLabel.matcher(scriptTag);
			if( tagMatcher.find() ) {
				scriptTagName = tagMatcher.group(1);
			}
			// Gather attributes
			// WINDOWタグのみ属性値を引用符付きで取得する
			HashMap<String, String> attrMap = new HashMap<String, String>();
			Matcher attrMatcher;
			if ("WINDOW".equalsIgnoreCase(scriptTagName)) {
				attrMatcher = windowAttr.matcher(scriptTag);
			} else {
				attrMatcher = attr.matcher(scriptTag);
			}
			while( attrMatcher.find() ) {
				// A repeated attribute keeps its last value.
				attrMap.put(attrMatcher.group(1).toString(), attrMatcher.group(2).toString());
			}

			// Color runs from an earlier text block are cleared before every tag, so they never
			// outlive the next tag.
			if (painter.getColorRuns() != null) {
				if (!painter.getColorRuns().isEmpty()) {
					painter.setColorRuns(null);
				}
			}

			// Example: A<KEYWAIT CURSOR="ON">B splits into A and B. The first call shows A and the
			// next shows AB; keywordIndex then equals the segment count, the state resets and
			// readScript advances. Attributes come from the whole row, so CURSOR="ON" anywhere in
			// it adds the marker to each segment.
			if( "KEYWAIT".equalsIgnoreCase(scriptTagName) ) {
				if (keywordLines == null) {
					keywordLines = scriptTag.split("<KEYWAIT(.+?)>");
					ScriptReader.this.setKeywordIndex(0);
				}
				showKeywordText(painter, pref, attrMap);
				if (keywordLines.length == keywordIndex) {
					keywordLines = null;
					accumulatedText = "";
					keywordIndex = 0;
				}
			} else if( "CHAPTER".equalsIgnoreCase(scriptTagName) ) {
				startChapter(attrMap);
			} else if( "CHAPTER_END".equalsIgnoreCase(scriptTagName) ) {
				// CHAPTER_END always waits 30 frames. endChapter then saves progress, and the loop
				// below releases this scenario's sound slots.
				waitTimer = new RectTween();
				waitTimer.setTime(painter.getFrameTime(), RectTween.framesToMillis((long)30));
				waitTimer.addRepeat(1);
				endChapter(attrMap);
				if (soundSlots != null) {// 音声の停止
					for (int i = 0; i < soundSlots.length; i++) {
						if (soundSlots[i] != null) {
							soundSlots[i].release();
						}
					}
				}
			} else if( "IMG".equalsIgnoreCase(scriptTagName) ) {
				showImage(attrMap, painter,false);
			} else if( "BGCOLOR".equalsIgnoreCase(scriptTagName) ) {
				setBgColor(attrMap);
			} else if( "SCROLL".equalsIgnoreCase(scriptTagName) ) {
				scrollLayers(painter, attrMap);
			} else if( "WINDOW".equalsIgnoreCase(scriptTagName) ) {
				// The saved row is the one after WINDOW, so a resume restarts with the text it
				// introduces. It is saved only outside a called script, because readLine then
				// indexes the called script's rows.
				showWindow(attrMap, false);
				if (commonLines == null) {
					pref.putPref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine+1));
					pref.putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine+1));
					if (selecting == true) {
						pref.putPref(PrefKeys.PREFS_KEY_SELECT, "true");
						pref.putAutoSavePref(PrefKeys.PREFS_KEY_SELECT, "true");
					}
				}
			} else if( "SCREEN".equalsIgnoreCase(scriptTagName) ) {
				long time = painter.getFrameTime();
				showScreen(attrMap, time);
			} else if( "WAIT".equalsIgnoreCase(scriptTagName) ) {
				long time = painter.getFrameTime();
				startWait(attrMap, time);
				readyToContinue = false;
			} else if( "SCRIPT".equalsIgnoreCase(scriptTagName) ) {
				loadScript(attrMap);
			} else if( "SELECT".equalsIgnoreCase(scriptTagName) ) {
				SgpLog.debug(TAG, "scriptTagName = " + scriptTagName);
				// Unlike WINDOW, the SELECT row itself is saved, so a resume shows the choices
				// again.
				if (commonLines == null) {
					pref.putPref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine));
					pref.putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine));
					SgpLog.debug(TAG, "SELECT NOW_ADV_READLINE 現在の行数をセーブ = " + readLine);
					if (selecting == true) {
						pref.putPref(PrefKeys.PREFS_KEY_SELECT, "true");
						pref.putAutoSavePref(PrefKeys.PREFS_KEY_SELECT, "true");
					}
				}
				startSelect(attrMap);
				readyToContinue = false;
			} else if( "VIBRATE".equalsIgnoreCase(scriptTagName) ) {
				// TIME is in seconds and converted to milliseconds, so TIME="2" vibrates for 2000
				// ms; a non-numeric TIME keeps 120 ms. Nothing happens unless the toggle option is
				// On and TIME is present.
				if ((ScenarioPrefs.getInstance().getToggleOption() == ToggleOption.On) && (attrMap.get("TIME") != null)) {
					long vibTime = 120;
					try {
						vibTime = Integer.parseInt(attrMap.get("TIME")) * 1000;
					} catch (NumberFormatException nfe) {}
					pref.vibrate(vibTime);
				}
			} else if( "MAIL".equalsIgnoreCase(scriptTagName) ) {
				// 共通プロローグを読み終わっている場合のみ処理する
				if(pref.getPref("isCommonPrologue").equals("true")){
					// MAILID, TITLE and NAME are read again with the quoted patterns so that
					// values containing spaces survive.
					Matcher mailIdTag = mailId.matcher(scriptTag);
					if (mailIdTag.find()) { attrMap.put("MAILID", mailIdTag.group(1).toString()); }
					Matcher titleTag = title.matcher(scriptTag);
					if (titleTag.find()) { attrMap.put("TITLE", titleTag.group(1).toString()); }
					Matcher nameTag = name.matcher(scriptTag);
					if (nameTag.find()) { attrMap.put("NAME", nameTag.group(1).toString()); }
					sendMail(attrMap);
					readyToContinue = false;
				}
			} else if( "EXP".equalsIgnoreCase(scriptTagName) ) {
				// 変数抽出
				HashMap<String, String> eXPMap = new HashMap<String, String>();
				Matcher eXPs = exp.matcher(scriptTag);
				if (eXPs.find()) { eXPMap.put("EXP", eXPs.group(1).toString()); }
				evaluateExpression(eXPMap);
			} else if( "IF".equalsIgnoreCase(scriptTagName) ) {
				// 条件判定
				HashMap<String, String> iFMap = new HashMap<String, String>();
				Matcher conds = cond.matcher(scriptTag);
				if (conds.find()) { iFMap.put("COND", conds.group(1).toString()); }
				evaluateIf(iFMap);
			} else if( "JUMP".equalsIgnoreCase(scriptTagName) ) {
				jumpToLabel(attrMap);
			} else if( "CLEARINFO".equalsIgnoreCase(scriptTagName) ) {
				// 共通プロローグを読み終わっている場合のみ処理する
				if(pref.getPref("isCommonPrologue").equals("true")){
					SgpLog.debug(TAG, "共通プロローグ読み終っている場合、CLEARINFO処理を行う");
					clearResumeInfo(attrMap);
				}
			} else if( "END".equalsIgnoreCase(scriptTagName) ) {
				// Any END met while a choice block is open jumps to the block's final END, unless
				// reading is already past it; readScript's increment then continues after the
				// block. Example: END at row 12 with endLine 20 sets readLine to 20, and the next
				// row read is 21. Outside a choice block, END does nothing here.
				if(this.selecting) {
					SgpLog.info(TAG, "readLineがselectEndより先の場合");
					if (readLine > endLine) {
						endLine = readLine;
					} else {
						readLine = endLine;
					}
					this.selecting = false;
					if (commonLines == null) {
						pref.putPref(PrefKeys.PREFS_KEY_SELECT, "false");
						pref.putAutoSavePref(PrefKeys.PREFS_KEY_SELECT, "false");
					}
				}
			} else if ( "DLSCRIPT".equalsIgnoreCase(scriptTagName) ) {
				// loadDlScript leaves readLine at -1, so the saved position is row 0 of the
				// downloaded script.
				loadDlScript(attrMap);
				if(com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().isMailAcquisitionScreen()) {
					SgpLog.warning(TAG, "SELECT NOW_ADV_READLINE 現在の行数をセーブ readLine + 1 = " + readLine + 1);
					pref.putPref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine+1));
					pref.putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine+1));
				}
			} else if ( "SOUND".equalsIgnoreCase(scriptTagName) ) {
				SgpLog.debug(TAG, "SOUND scriptTagName = " + scriptTagName);
				playSound(attrMap, painter,false);
			} else if ( "LABEL".equalsIgnoreCase(scriptTagName) ) {
				// Labels are only targets for JUMP; reaching one does nothing.
				readyToContinue = false;
			} else {
				// Text block. Rows from readLine onward are gathered until the next row that
				// contains a tag other than FONT, and readLine is left on the last text row so
				// readScript's increment lands on that tag. Example: text in rows 3 to 5 and WAIT
				// in row 6 leaves readLine at 5.
				setNeedsUpdate(true);
				setHidden(false);

				// TEXT PROCESS
				int line = readLine;
				String text = "";
				Paint paint = new Paint();
				paint.setTextSize(19);
				for( line = readLine; line <= lines.length; ++line ) {
					// Ran past the end: readLine becomes the last row, and the next readScript
					// sees the script as finished.
					if( lines.length <= line ) {
						readLine = line - 1;
						break;
					}

					// Stripping writes back into lines, so comment rows in the block stay emptied
					// for later reads too.
					lines[line] = stripComments( lines[line] );
					tagMatcher = tagLabel.matcher( lines[line] );
					// FONT以外のタグが来たらテキストの終わり (the first line is this block's own text)
					if( line > readLine && tagMatcher.find() && !tagMatcher.group(1).equals("FONT") ) {
						readLine = line - 1;
						break;
					}

					// Empty rows, including stripped comment rows, add nothing to the text.
					if( lines[line].length() > 0 ) {
						String textss = lines[line];
						if((textss!= null) && (textss.length() >0))
						{
							String temp="";
							int ix=0; int counter=0;
							// Each row is copied character by character. Every newline and the
							// row's end close an output row, and with wrapEnabled a row also
							// breaks after 17 characters. Example: "abc" appends "abc" and a
							// newline to text.
							final int MAX_CHAR = 17;
							for(ix=0; ix<textss.length(); ix++)
							{
								String newChar = textss.substring(ix,ix+1);
								if("\n".equals(newChar))
								{
									text += temp +"\n";
									temp=""; counter=0;		// reset for next line
								}
								else if ((counter == MAX_CHAR) && wrapEnabled)
								{
									text += temp +"\n";
									temp=newChar; counter=0; 	// start next line with this character
								}
								else
								{
									temp += newChar; counter++;
								}
							}

							// 残りの文字列も加えておく
							if(temp != "")
							{
								// Appends the last partial row, which has no newline of its own in
								// the source.
								text += temp +"\n";
							}
						}
					}
				}
				// FONT splits each text row into per-character entries. A row of "ab<FONT
				// COLOR=\"FF0000\">cd" gives a and b with color -1 (default), then c and d in red.
				// The last character of each row is marked ready. FONT may be on any line of the
				// block; the text is shown without the tags, so each entry is one shown character.
				if( text.contains("<FONT") ) {
					// FONTタグごとに色付きの文字列へ分割する
					String newText = text.replaceAll("<FONT", "<SUBSTRING><FONT");
					// A marker is put before each FONT tag, so splitting on it gives segments that
					// each start with their own FONT tag. A leading marker is removed so the first
					// row does not start with an empty segment.
					if(newText.startsWith("<SUBSTRING>")) {
						newText = newText.replaceFirst("<SUBSTRING>", "");
					}
					String[] textLines = newText.split("\n");
					List<List<ScenarioInfo>> caches = new ArrayList<List<ScenarioInfo>>();

					for (int i=0; i < textLines.length; i++)
					{
						String[] row = textLines[i].split("<SUBSTRING>");
						List<ScenarioInfo> cache = new ArrayList<ScenarioInfo>();

						for (int j=0; j < row.length; j++)
						{
							// Color -1 means the default color. A FONT segment replaces it with
							// the RGB of its first attribute value, parsed as hex.
							int pagess = -1;
							Matcher tmp = null;
							if(row[j].contains("<FONT"))
							{
								tmp = attr.matcher(row[j]);
								if (tmp.find()) {
									String cts = tmp.group(2).toString();
									pagess = parseHexColor(cts, pagess);
								}
							}
							// Tags and newlines are removed so that each entry is one visible
							// character.
							String allVisibleChar = row[j].replaceAll("<FONT.*?>","").replaceAll("\n","");
							for(int k=0; k < allVisibleChar.length(); k++){
								ScenarioInfo strs = new ScenarioInfo();
								strs.setPages(pagess);
								strs.setTitle(String.valueOf(allVisibleChar.charAt(k)));
								// 行の最後の文字に印を付ける
								if ((j == row.length - 1) && (k == allVisibleChar.length() - 1)) {
									strs.setReady(true);
								}
								cache.add(strs);
							}
						}
						caches.add(cache);
					}
					// The painter gets one list of per-character entries per row; the plain text
					// set below has the tags removed.
					painter.setColorRuns(caches);
					text = text.replaceAll("<FONT.*?>", "");
				}
				this.setText(text);
				// Text is now visible and GUI is usable
				ScriptReader.this.setReady(false);
				pref.putPref(PrefKeys.PREFS_KEY_TEXT_SHOWN, "true");
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_TEXT_SHOWN, "true");

				// History is appended only for the first text after WINDOW (newPage or firstPage),
				// with a "[speaker]" row when there is a speaker and three newlines as separator.
				// Later text blocks in the same window are not logged here.
				if( textVisible ) {
					String fullText = "";
					if( hasSpeaker )
					{
						fullText = "[" + speakerName + "]\n";
					}
					if(newPage || firstPage)
					{
						newPage = false;
						firstPage = false;
						history += fullText + wrapText(text) + "\n" + "\n" + "\n";
						pref.putPref(PrefKeys.PREFS_KEY_HISTORY, history);
						pref.putPref(PrefKeys.PREFS_KEY_TEXT_LAST, this.text);
					}
				}
			}
		}

		/**
		 * Doubles both coordinates. A doubled y of -480 or less becomes -854, and one of 480 or
		 * more becomes 854. Example: (10, 100) gives (20, 200), and y 240 gives 854.
		 */
		private Point scalePoint(int x, int y) {
			// yのみ範囲外の値を画面外の位置に丸める
			int tmpy = y * 2;
			if (tmpy <= -480) {
				tmpy = -854;
			}
			if (tmpy >= 480) {
				tmpy = 854;
			}

			return new Point(x * 2, tmpy);
		}

		/**
		 * Shows the next KEYWAIT segment. The segment is appended to accumulatedText, keywordIndex
		 * moves on, and the accumulated text becomes the scenario text. The history copy is built
		 * from scenario.getText() as read before this call's setText, broken into rows like a text
		 * block. It is added only when the new text differs from the last text stored in
		 * preferences.
		 */
		private void showKeywordText(CanvasPainter painter, GlobalPreferences pref, HashMap<String, String> map){
			setNeedsUpdate(true);
			setHidden(false);

			// TEXT PROCESS
			String text = "";
			Paint paint = new Paint();
			paint.setTextSize(19);
			// Past the last segment nothing is appended, and the current accumulated text is shown
			// again.
			if (keywordIndex < keywordLines.length) {
				String line = keywordLines[keywordIndex];
				if( line.length() > 0 ) {
					accumulatedText += line;
					// 履歴用に現在表示中のテキストを折り返す
					String textss = scenario.getText();
					if((textss != null) && (textss.length() > 0)) {
						String temp = "";
						int ix = 0; int counter = 0;
						final int MAX_CHAR = 17;
						for(ix=0; ix<textss.length(); ix++) {
							String newChar = textss.substring(ix,ix+1);
							if(newChar.equals("\n")) {
								text += temp +"\n";
								temp="";
								counter=0;		// reset for next line
							} else if ((counter == MAX_CHAR)&& wrapEnabled) {
								text += temp +"\n";
								temp=newChar;
								counter=0; 	// start next line with this character
							} else {
								temp += newChar;
								counter++;
							}
						}
						if(temp != "")
						{
							text += temp +"\n";
						}
					}
				}
				++keywordIndex;
			}
			// CURSOR="ON" adds a "←Touch" marker after the text. It is removed only from this
			// call's map.
			if ((null!=map.get("CURSOR"))&&map.get("CURSOR").equals("ON")) {
				this.setText(accumulatedText+"←Touch");
				map.remove("CURSOR");
			} else {
				this.setText(accumulatedText);
			}

			// Text is now visible and GUI is usable
			ScriptReader.this.setReady(false);
			pref.putPref(PrefKeys.PREFS_KEY_TEXT_SHOWN, "true");
			pref.putAutoSavePref(PrefKeys.PREFS_KEY_TEXT_SHOWN, "true");

			if( textVisible ) {
				String fullText = "";
				// The speaker row is added only while firstPage is true; a text block, or WINDOW
				// with resume, clears it.
				if( hasSpeaker && (speakerName.length() > 0) && (firstPage == true) ) {
					fullText = "[" + speakerName + "]\n";
				}
				fullText = fullText + text + "\n";
				// PREFS_KEY_TEXT_LAST is written after this check, so the same text shown twice is
				// logged once.
				if(!this.text.equals(pref.getPref(PrefKeys.PREFS_KEY_TEXT_LAST)))
				{
					history += fullText + "\n";
					pref.putPref(PrefKeys.PREFS_KEY_HISTORY, history);
					pref.putAutoSavePref(PrefKeys.PREFS_KEY_HISTORY, history);
				}
				pref.putPref(PrefKeys.PREFS_KEY_TEXT_LAST, this.text);
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_TEXT_LAST, this.text);
			}
		}
		/**
		 * Moves an odd-numbered layer, and the even layer above it, by the same offset relative to
		 * their current positions over TIME frames (0 while skipping), then saves the new
		 * positions. X runs from XLO to XRO, minus one to plus one screen width; Y gives 0, half
		 * or full screen height. scalePoint doubles the offset before it is added. Example:
		 * LAYER="3" X="XR" moves layers 3 and 4 right by twice SCREEN_WIDTH / 4. readyToContinue
		 * is set before any early return, so the caller never waits on SCROLL.
		 */
		private void scrollLayers(CanvasPainter painter, HashMap<String, String> map) {
			// No pause needed with visual effects
			readyToContinue = true;
			GlobalPreferences pref = GlobalPreferences.getInstance();
			int speed = 0;
			int layer = 0;
			Point pos = new Point(0,0);

			if( map == null )
				return;
			if( map.get("TIME") != null ) {
				try { speed = Integer.parseInt(map.get("TIME")); } catch( NumberFormatException nfe ) {}
			}
			if (skipping) {
				speed = 0;
			}
			// LAYER values other than 1 to 9 mean layer 0, which is even, so nothing moves.
			if( map.get("LAYER") != null ) {
				// layers range from 0-9
				if( map.get("LAYER").equals("1") ) { layer = 1; }
				else if( map.get("LAYER").equals("2") ) { layer = 2; }
				else if( map.get("LAYER").equals("3") ) { layer = 3; }
				else if( map.get("LAYER").equals("4") ) { layer = 4; }
				else if( map.get("LAYER").equals("5") ) { layer = 5; }
				else if( map.get("LAYER").equals("6") ) { layer = 6; }
				else if( map.get("LAYER").equals("7") ) { layer = 7; }
				else if( map.get("LAYER").equals("8") ) { layer = 8; }
				else if( map.get("LAYER").equals("9") ) { layer = 9; }
				else { layer = 0; }
			}

			if( map.get("X") != null ) {
				try {
					if(map.get("X").equals("XLO")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH);
					} else if(map.get("X").equals("XLE")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH / 2);
					} else if(map.get("X").equals("XL")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH / 4);
					} else if(map.get("X").equals("XCL")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH / 12);
					} else if(map.get("X").equals("XC")) {
						pos.x = 0;
					} else if(map.get("X").equals("XCR")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH / 12);
					} else if(map.get("X").equals("XR")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH / 4);
					} else if(map.get("X").equals("XRE")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH / 2);
					} else if(map.get("X").equals("XRO")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH);
					}
				} catch(NumberFormatException nfe) {
					pos.x = 0;
				}
			}
			if( map.get("Y") != null ) {
				try {
					if(map.get("Y").equals("YC")) {
						pos.y = 0;
					} else if(map.get("Y").equals("YCU")) {
						// Only these upward values exist; any other Y leaves the offset at 0.
						pos.y = (int) Math.floor(PrefKeys.SCREEN_HEIGHT / 2);
					} else if(map.get("Y").equals("YU")) {
						pos.y = (int) Math.floor(PrefKeys.SCREEN_HEIGHT);
					}
				} catch(NumberFormatException nfe) {
					pos.y = 0;
				}
			}

			// Apply the change
			if (((map.get("X") != null) || (map.get("Y") != null)) && (null != layers)) {
				SlideImageEffect layer1 = (SlideImageEffect)layers.findById(layer);
				SlideImageEffect layer2 = (SlideImageEffect)layers.findById(layer + 1);
				// Even layers, including 0, are never moved directly. An odd layer carries layer +
				// 1 with it, and that partner moves only when the odd layer exists.
				if (1 == (layer % 2)) { // 奇数
					Point pt = scalePoint(pos.x, pos.y);

					AppConfig config = AppConfig.getInstance(pref.getContext());
					// Per-layer position keys are built from layer_count in the app config.
					int layerCount = Integer.parseInt(config.getString("layer_count"));
					List<String> kX = PrefKeys.posXKeys(layerCount);
					List<String> kY = PrefKeys.posYKeys(layerCount);

					if(null != layer1) {
						int x, y;
						x = pt.x + (int) layer1.getPosition().x;
						y = pt.y + (int) layer1.getPosition().y;
						layer1.startMotion(painter, new Point(x,y), speed);
						pref.putPref(kX.get(layer), String.valueOf(x));
						pref.putPref(kY.get(layer), String.valueOf(y));
						pref.putAutoSavePref(kX.get(layer), String.valueOf(x));
						pref.putAutoSavePref(kY.get(layer), String.valueOf(y));
					}
					if((null != layer1) && (null != layer2)) {
						int x, y;
						x = pt.x + (int) layer2.getPosition().x;
						y = pt.y + (int) layer2.getPosition().y;
						layer2.startMotion(painter, new Point(x,y), speed);
						pref.putPref(kX.get(layer + 1), String.valueOf(x));
						pref.putPref(kY.get(layer + 1), String.valueOf(y));
						pref.putAutoSavePref(kX.get(layer + 1), String.valueOf(x));
						pref.putAutoSavePref(kY.get(layer + 1), String.valueOf(y));
					}
				}
			}
		}

		/**
		 * Builds a mail record from the MAIL attributes and the current scenario. The record is
		 * stored in both preference sets with flag "1" and in the mail database only if every
		 * required field is filled; an incomplete record is dropped with a log line.
		 */
		private void sendMail(HashMap<String, String> map) {
			GlobalPreferences pref = GlobalPreferences.getInstance();
			if(null == map) {
				return;
			}
			MailInfo mInfo = buildMail(map);
			if(isMailValid(mInfo)) {
				pref.putMailPref(mInfo, "1");
				pref.putMailAutoSave(mInfo, "1");
				SmapDatabase.getInstance().saveMail(mInfo);
			}
		}

		/**
		 * All five fields must be non-empty: owner, mail id, character, scenario and file name.
		 */
		private boolean isMailValid(MailInfo mail) {
			boolean result = true;
			if(StringUtils.isNotEmpty(mail.getOwnerId()) && StringUtils.isNotEmpty(mail.getMailId()) && StringUtils.isNotEmpty(mail.getCharacterId()) && StringUtils.isNotEmpty(mail.getScenarioId()) && StringUtils.isNotEmpty(mail.getFileName())){
				result = true;
			}else{
				SgpLog.debug(TAG,"メールタグの情報に不備が有りました。");
				result = false;
			}
			return result;
		}

		/**
		 * The owner comes from the application, the scenario from PREFS_KEY_NOW_ADV_SCENARIO, and
		 * the file from PREFS_KEY_NOW_ADV_SCRIPT_FILE, falling back to the database's start index
		 * when that is empty. The timestamp is the current time.
		 */
		private MailInfo buildMail(HashMap<String, String> map) {
			MailInfo mailInfo = new MailInfo();
			GlobalPreferences pref = GlobalPreferences.getInstance();
			String scenarioId = pref.getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO);
			String ownerId = ((SgpApplication)pref.getContext().getApplicationContext()).getOwnerId();
			mailInfo.setOwnerId(ownerId);
			if(map.containsKey("MAILID") && null != map.get("MAILID")) {
				mailInfo.setMailId(map.get("MAILID"));
			}
			ScenarioItem tmpItem = LoadDataManager.getInstance().findItemBySerial(scenarioId);
			// An unknown scenario leaves the character empty, so isMailValid drops the mail.
			if(null != tmpItem) {
				mailInfo.setCharacterId(tmpItem.getCharacterId());
			}
			mailInfo.setScenarioId(scenarioId);
			String fileName = pref.getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE);
			mailInfo.setFileName(StringUtils.isEmpty(fileName)?ScenarioDatabase.getInstance().readStartIndex():fileName);
			if(map.containsKey("TITLE") && null != map.get("TITLE")) {
				mailInfo.setTitle(map.get("TITLE"));
			}
			mailInfo.setTimestamp(System.currentTimeMillis());
			if(map.containsKey("NAME") && null != map.get("NAME")) {
				mailInfo.setSpeakerName(map.get("NAME"));
			}
			return mailInfo;
		}

		/**
		 * TIME counts frames, converted by RectTween.framesToMillis and measured from the given
		 * frame time. Without TIME no timer starts and any earlier timer stays; a non-numeric TIME
		 * starts a zero-length wait.
		 */
		private void startWait(HashMap<String, String> map, long now) {
			if( (map == null) || (map.get("TIME") == null) )
				return;
			int time = 0;
			try { time = Integer.parseInt(map.get("TIME")); } catch( NumberFormatException nfe ) {}
			ScriptReader.this.waitTimer = new RectTween();
			ScriptReader.this.waitTimer.setTime(now, RectTween.framesToMillis((long)time));
			ScriptReader.this.waitTimer.addRepeat(1);
		}

		/**
		 * Adds one to PREFS_KEY_CLEAR_COUNT, with an empty count starting from 0. Marks the
		 * current scenario item as read to the end if it is found, then clears the resume and
		 * illegal-transition flags. The attributes are not read.
		 */
		private void clearResumeInfo(HashMap<String, String> attrMap) {
			SgpLog.debug(TAG, "execClearInfo");
			int currentClearCount = 0;
			if (!StringUtils.isEmpty(GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_CLEAR_COUNT))) {
				currentClearCount = Integer.parseInt(GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_CLEAR_COUNT));
			}
			GlobalPreferences.getInstance().putPref(PrefKeys.PREFS_KEY_CLEAR_COUNT, String.valueOf(currentClearCount + 1));
			ScenarioItem clearedItem = LoadDataManager.getInstance().findItemBySerial(GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO));
			if(null != clearedItem) {
				clearedItem.setReadEndFlag(1);
			}
			SgpLog.debug(TAG, "クリアしたのでResumeStoryの消去");
			ScenarioPrefs.getInstance().setResumeStoryFlag(false);
			GlobalPreferences.getInstance().setIllegalTransition(false);
		}

		/**
		 * Clears chapterEnded first, even when attrMap is null. NO gives the chapter number, 0 if
		 * absent or non-numeric. The resume flag, chapter number, title and character name are
		 * stored only when the current scenario item is found.
		 */
		private void startChapter(HashMap<String, String> attrMap) {
			SgpLog.info(TAG, "execChapter");
			setChapterEnded(false);
			if( attrMap == null )
				return;
			int chNo = 0;
			if( attrMap.get("NO") != null ) {
				try { chNo = Integer.parseInt(attrMap.get("NO")); } catch( NumberFormatException nfe ) {}
			}
			GlobalPreferences pref = GlobalPreferences.getInstance();
			ScenarioItem tmpItem = LoadDataManager.getInstance().findItemBySerial(pref.getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO));
			if(null != tmpItem){
				ScenarioPrefs.getInstance().setResumeStoryFlag(true);
				SgpLog.info(TAG, "execChapter setResumeStoryFlag true");
				pref.putPref(PrefKeys.PREFS_KEY_CHAPTER_NO, String.valueOf(chNo));
				pref.putPref(PrefKeys.PREFS_KEY_CHAPTER_TITLE, tmpItem.getChapterTitle());
				pref.putPref("NOW_ADV_CHARACTER", tmpItem.getCharacterName());
			}
		}

		/**
		 * Marks the chapter ended and shows any pending mail notification. Outside called scripts,
		 * it saves the row after CHAPTER_END as the resume point. It then stops all BGM and clears
		 * the history, both in preferences and in this object.
		 */
		private void endChapter(HashMap<String, String> attrMap) {
			SgpLog.debug(TAG, "execChapterEnd");
			GlobalPreferences pref = GlobalPreferences.getInstance();
			setChapterEnded(true);
			ScriptReader.this.openMailNotification();
			if(commonLines == null) {
				SgpLog.debug(TAG, "execChapterEnd 現在の行数をセーブ readLine = " + readLine);
				pref.putPref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine+1));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_READLINE, String.valueOf(readLine+1));
				if (selecting == true) {
					pref.putPref(PrefKeys.PREFS_KEY_SELECT, "true");
					pref.putAutoSavePref(PrefKeys.PREFS_KEY_SELECT, "true");
				}
			}
			BgmManager.getInstance().stopAll();
			// 履歴を削除する
			pref.putPref(PrefKeys.PREFS_KEY_HISTORY, "");
			pref.putAutoSavePref(PrefKeys.PREFS_KEY_HISTORY, "");
			this.setHistory("");
		}

		/**
		 * Scans forward from the SELECT row. Each SELECT's TEXT becomes a choice mapped to the row
		 * after it, and choices whose COND fails are dropped. The block ends at the first tag
		 * after an END that is not another SELECT; the last END before it becomes endLine, and the
		 * open choice state is saved. If the script ends first, endLine keeps the last END seen
		 * and nothing is saved.
		 */
		private void startSelect(HashMap<String, String> attrMap){
			SgpLog.info(TAG, "execSelect");
			choices = new LinkedHashMap<String,Integer>();
			choiceMode = true;
			selecting = true;
			if (null == attrMap) {
				return;
			}

			Pattern alohaSentence = Pattern.compile(" TEXT=\"(.*?)\"");
			Pattern aloha = Pattern.compile("<([^\"'<> ]*)");
			Pattern alohaLeft = Pattern.compile(" COND=\"(.*?)\"");
			boolean isEndCmd = false;

			// END検出後の次のタグで処理を終了する
			for (int j = readLine; j < lines.length; j++) {
				lines[j] = stripComments(lines[j]);
				Matcher line = aloha.matcher(lines[j]);
				if (line.find()) {
					String scriptTagName = line.group(1);
					SgpLog.info(TAG, "execSelect scriptTagName = " + scriptTagName);
					if ("SELECT".equals(scriptTagName)) {
						String select = "";
						Matcher text = alohaSentence.matcher(lines[j]);
						if (text.find()) {
							// <BR> becomes the two characters backslash and n, not a newline.
							select = text.group(1).replaceAll("<BR>", "\\\\n");
							choices.put(text.group(1).replaceAll("<BR>", "\\\\n"), j + 1);
						}
						Matcher cond = alohaLeft.matcher(lines[j]);
						if (cond.find()) {
							// A COND with no recognised operator also removes the choice, because
							// checkCondition returns false for code 0. Choices with the same text
							// share one entry, and the later row wins.
							if (!checkCondition(cond.group(1), getConditionOperator(cond.group(1)))) {
								choices.remove(select);
							}
						}
						isEndCmd = false;
					}
					if ("END".equals(scriptTagName)) {
						SgpLog.info(TAG, "END");
						// The END line itself: readScript's increment then lands on the line after it.
						endLine = j;
						isEndCmd = true;
					} else if (isEndCmd) {
						SgpLog.info(TAG, "isEndCmd = " + isEndCmd);
						GlobalPreferences.getInstance().putPref(PrefKeys.PREFS_KEY_SELECT, "true");
						GlobalPreferences.getInstance().putAutoSavePref(PrefKeys.PREFS_KEY_SELECT, "true");
						GlobalPreferences.getInstance().putPref(PrefKeys.PREFS_KEY_SELECT_END_LINE, String.valueOf(endLine));
						GlobalPreferences.getInstance().putAutoSavePref(PrefKeys.PREFS_KEY_SELECT_END_LINE, String.valueOf(endLine));
						SgpLog.info(TAG, "セレクトの最終行を保管");
						return;
					}
				}
			}
		}

		/**
		 * Finds the first END after the IF row. If the condition fails, readLine moves to that
		 * END, so reading continues after it. Example: IF at row 10 and END at 14 with a false
		 * condition make row 15 the next one read; a true condition continues at 11. Without an
		 * END, a failing IF skips only the next row. A condition with no operator counts as true.
		 */
		private void evaluateIf(HashMap<String, String> attrMap) {
			SgpLog.info(TAG, "execIf");
			if( attrMap == null )
				return;
			if( attrMap.get("COND") == null )
				return;

			String cond = attrMap.get("COND");
			int line;
			int firstLine = line = readLine + 1;
			for( ; line < lines.length; ++line ) {
				lines[line] = stripComments( lines[line] );
				Matcher tagMatcher = Pattern.compile("<[ ]*([^\"'<> ]*)").matcher( lines[line] );
				// ENDタグの行を探す
				if( tagMatcher.find() && "END".equals(tagMatcher.group(1)) ) {
					break;
				}
			}
			if( line >= lines.length ) {
				line = firstLine;
			}

			int operation = getConditionOperator(cond);
			if (operation != 0) {
				if (!checkCondition(cond, operation)) {
					// 条件を満たさない場合はENDまで飛ばす
					readLine = line;
				}
			}
		}

		/**
		 * Searches forward only, from the row after JUMP, for a LABEL tag whose LABEL attribute
		 * equals the target. readLine is set to that row, so reading continues after it. A label
		 * above the JUMP, or none at all, leaves readLine unchanged, so the row after JUMP is read
		 * next.
		 */
		private void jumpToLabel(HashMap<String, String> attrMap) {
			if( (null == attrMap) || (null == attrMap.get("LABEL")) )
				return;

			String label = attrMap.get("LABEL");
			int line = readLine;

			loop: for( line = readLine + 1; line <= lines.length; ++line ) {
				if( line == lines.length ) // Label not found
					break loop;
				if( lines.length <= line )
					break loop;

				lines[line] = stripComments( lines[line] );
				Matcher tagMatcher = Pattern.compile("<[ ]*([^\"'<> ]*)").matcher( lines[line] );
				if (tagMatcher.find()) {
					String t = tagMatcher.group(1);
					if ("LABEL".equals(t))
					{
						Matcher attrMatcher = Pattern.compile("([^\\s]*)=\"?(.*?)\"?[\\s>]").matcher(lines[line]);
						while( attrMatcher.find() ) {
							if( attrMatcher.group(1).equals("LABEL")==true && label.equals(attrMatcher.group(2))==true) {
								readLine = line;
								break loop;
							}
						}
					}
				}
			}
		}

		private void setChapterEnded(boolean chapterEnded) {
			this.chapterEnded = chapterEnded;
		}

		public boolean isChapterEnded() {
			return chapterEnded;
		}

		/**
		 * Handles NAME=value and NAME=a op b, where op is the first of +, -, * and / found after
		 * position 0, checked in that order. Operands are tried as integer literals, then as
		 * variables, else 0. The result is stored as text with putExpParam, and the variable name
		 * is recorded with BookmarkTags. Example: SCORE=SCORE+2 with SCORE "5" stores "7"; X=7/2
		 * stores "3" by integer division. Spaces are removed first.
		 */
		private void evaluateExpression(HashMap<String, String> attrMap) {
			GlobalPreferences pref = GlobalPreferences.getInstance();
			if( attrMap == null )
				return;
			if( attrMap.get("EXP") == null )
				return;

			String exp = attrMap.get("EXP").replaceAll(" " ,"");
			int operation = 0;
			if ( exp.indexOf("+") > 0 ) {
				operation = 1;
			} else if ( exp.indexOf("-") > 0 )
			{
				operation = 2;
			} else if ( exp.indexOf("*") > 0 )
			{
				operation = 3;
			} else if ( exp.indexOf("/") > 0 )
			{
				operation = 4;
			}

			// Splitting on = gives the target and the expression; without an = nothing is stored.
			String[] expressions = exp.split("=");
			if (expressions.length >= 2) {
				String alohaLeft = expressions[0];
				String[] expright = new String[2];
				switch ( operation )
				{
					case 0:
						break;
					case 1:
						expright = expressions[1].split("\\+");
						break;
					case 2:
						expright = expressions[1].split("-");
						break;
					case 3:
						expright = expressions[1].split("\\*");
						break;
					case 4:
						expright = expressions[1].split("/");
						break;
				}

				int left = 0;
				int right = 0;
				try {
					left = Integer.parseInt(pref.getExpParam(alohaLeft));
				} catch (NumberFormatException nfe) {}

				String exppref = null;
				if ( operation > 0 ) {
					try {
						left = Integer.parseInt(expright[0]);
					} catch (Exception e) {
						try {
							left = Integer.parseInt(pref.getExpParam(expright[0]));
						} catch (NumberFormatException nfe) {
							left = 0;
						}
					}
					try {
						right = Integer.parseInt(expright[1]);
					} catch (Exception e) {
						try {
							right = Integer.parseInt(pref.getExpParam(expright[1]));
						} catch (NumberFormatException nfe) {}
					}
				} else {
					try {
						// Plain assignment: a numeric value is normalised, so "007" becomes "7".
						// Otherwise the value of a variable of that name is copied when it is set;
						// if not, the text itself is stored.
						exppref = String.valueOf(Integer.parseInt(expressions[1]));
					} catch (Exception e) {
						if (StringUtils.isEmpty(pref.getExpParam(expressions[1]))) {
							exppref = expressions[1];
						} else {
							exppref = pref.getExpParam(expressions[1]);
						}
					}
				}

				BookmarkTags.addTagToGroup(GlobalPreferences.getInstance().getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO), alohaLeft);
				switch( operation )
				{
					case 0: pref.putExpParam(alohaLeft, exppref); break;
					case 1: pref.putExpParam(alohaLeft, String.valueOf(left + right)); break;
					case 2: pref.putExpParam(alohaLeft, String.valueOf(left - right)); break;
					case 3: pref.putExpParam(alohaLeft, String.valueOf(left * right)); break;
					case 4: pref.putExpParam(alohaLeft, String.valueOf(left / right)); break;
				}
			}

			return;
		}

		/**　別のスクリプトを呼び出して読み込む */
		private void loadScript(HashMap<String, String> attrMap) {
			// SCRIPT SRC: the named script is read and recorded as the current script file. If
			// text is found, its rows become commonLines and lines, the caller's rows and readLine
			// are kept for readScript's return, and readLine is reset. Without SRC or text,
			// nothing changes.
			SgpLog.info(TAG, "execScript");
			if( attrMap == null )
				return;
			String value = attrMap.get("SRC");
			if( value == null )
				return;
			ScenarioDatabase section = ScenarioDatabase.getInstance();
			GlobalPreferences.getInstance().putPref(PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE, value);
			GlobalPreferences.getInstance().putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE, value);
			String script = section.readText(value);
			if( script != null ) {
				commonLines = script.split("\n");
				// Block tags (text, SELECT, IF, JUMP) scan lines: they read the called script until it ends.
				callerLines = lines;
				lines = commonLines;
				savedReadLine = readLine; // 呼び出し元の行を保存
				SgpLog.debug(TAG, "execScript readLine = 0");
				readLine = 0; //1行目から読む
			}
		}

		/** ダウンロードしたスクリプトに切り替えます */
		private void loadDlScript(HashMap<String, String> attrMap) {
			// Switches to a downloaded script. SRC becomes the save slot and the auto-saved script
			// file, and its text replaces lines. readLine -1 makes readScript's increment start at
			// row 0, and endLine returns to 0.
			SgpLog.warning(TAG, "execDlScript");
			if( attrMap == null )
				return;
			String value = attrMap.get("SRC");
			SgpLog.warning(TAG, "execDlScript スクリプトファイル名と現在行を初期化する");

			GlobalPreferences.getInstance().setSaveSlot(value);
			GlobalPreferences.getInstance().putAutoSavePref(PrefKeys.PREFS_KEY_NOW_ADV_SCRIPT_FILE, value);

			ScriptReader.getInstance().loadDownloadedScript(value);
			ScriptReader.getInstance().setReadLine(-1);
			SgpLog.debug(TAG, "ScriptReader.getInstance().setReadLine(-1);");
			setEndLine(0);
		}

		/**
		 * SRC is read as hex RGB, so "FF8000" gives red 255, green 128 and blue 0. Bits above the
		 * low 24 are masked off, and a non-hex value gives black. The result goes to textColor and
		 * is saved as its int value. bgColorSet is set even when no SRC is given.
		 */
		private void setBgColor(HashMap<String, String> attrMap) {
			GlobalPreferences pref = GlobalPreferences.getInstance();
			bgColorSet = true;
			if (attrMap != null &&
					attrMap.get("SRC") != null)
			{
				String value = attrMap.get("SRC");
				try {
					int temp = Integer.parseInt(value,16);
					int r = (temp & 0xff0000) >> 16;
					int g = (temp & 0xff00) >> 8;
					int b = (temp & 0xff);
					this.textColor = Color.rgb(r, g, b);
				} catch (NumberFormatException nfe) {
					this.textColor = Color.rgb(0x00, 0x00, 0x00);
				}
				// 設定を保管
				pref.putPref(PrefKeys.PREFS_KEY_BG_COLOR, String.valueOf(textColor));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_BG_COLOR, String.valueOf(textColor));
			}
		}

		/**
		 * Sets the screen transition from EFFECT, DIR, TIME and COLOR; attributes left out keep
		 * their earlier values. Example: EFFECT=FADE DIR=IN gives code 2 and sets chapterFlag
		 * true, while DIR=OUT keeps 3 and sets it false. TIME makes the caller wait, and COLOR is
		 * hex RGB with black on bad input. needsUpdate is cleared at the end.
		 */
		public void showScreen(HashMap<String, String> attrMap, long currentTime) {
			SgpLog.debug(TAG, "execScreen");
			if (attrMap != null)
			{
				if (attrMap.get("EFFECT") != null)
				{
					if (attrMap.get("EFFECT").equals("FADE"))
					{ screenEffect = 3; }
					else if (attrMap.get("EFFECT").equals("WIPE_BLIND_UP"))
					{ screenEffect = 6; }
					else if (attrMap.get("EFFECT").equals("WIPE_BLIND_DOWN"))
					{ screenEffect = 7; }
					else if (attrMap.get("EFFECT").equals("LOVE_PLUS"))
					{ screenEffect = 4; }
				}
				if (attrMap.get("DIR") != null)
				{
					if (attrMap.get("DIR").equals("IN"))
					{
						this.setChapterFlag(true);
						// LOVE_PLUS (4) has no IN variant and is kept as it is.
						switch (this.screenEffect) {
							case 3:
								this.screenEffect = 2;
								break;
							case 6:
								this.screenEffect = 8;
								break;
							case 7:
								this.screenEffect = 9;
								break;
						}
					} else if (attrMap.get("DIR").equals("OUT"))
					{
						this.setChapterFlag(false);
					}
				}
				if (attrMap.get("TIME") != null)
				{
					try {
						this.screenTime = Integer.parseInt(attrMap.get("TIME"));
					} catch (NumberFormatException nfe) {
						this.screenTime = 30;
					}
					this.readyToContinue = false;
				}
				if (attrMap.get("COLOR") != null)
				{
					try {
						int temp = Integer.parseInt(attrMap.get("COLOR"),16);
						int r = (temp & 0xff0000) >> 16;
						int g = (temp & 0xff00) >> 8;
						int b = (temp & 0xff);
						this.screenColor = Color.rgb(r, g, b);
					} catch (NumberFormatException nfe) {
						this.screenColor = Color.rgb(0x00, 0x00, 0x00);
					}
				}
			}
			GlobalPreferences pref = GlobalPreferences.getInstance();
			// Only an IN screen is saved for resume. Anything else (also no DIR) clears the saved
			// screen state.
			if ("IN".equals(attrMap.get("DIR"))) {
				pref.putAutoSaveValue("screen_effect", attrMap.get("EFFECT"));
				pref.putAutoSaveValue("screen_dir", attrMap.get("DIR"));
				pref.putAutoSaveValue("screen_time", attrMap.get("TIME"));
				pref.putAutoSaveValue("screen_color", attrMap.get("COLOR"));
			} else {
				pref.putAutoSaveValue("screen_effect", "");
				pref.putAutoSaveValue("screen_dir", "");
				pref.putAutoSaveValue("screen_time", "0");
				pref.putAutoSaveValue("screen_color", "");
			}
			needsUpdate = false;
		}

		/**
		 * イメージ処理
		 *
		 * @param attrMap
		 * @param painter
		 * @param colorRunFlag {@code true}のときは座標を数値で受け取り、設定を保存しません
		 */
		public void showImage(HashMap<String, String> attrMap, CanvasPainter painter,boolean colorRunFlag) {
			// No pause needed with visual effects
			readyToContinue = true;
			// Places, replaces, animates or removes the image on one layer. Layer 0 is the
			// background and only stores the bitmap; other layers hold a SlideImageEffect node in
			// layers. With colorRunFlag, X and Y are plain numbers and nothing is saved; otherwise
			// source, flip and position are saved per layer for resume. An effect needs SRC, TIME,
			// DIR and EFFECT together, and skipping drops every effect except FADEOUT. The caller
			// waits only when an effect starts. An image named with an ev or cv prefix marks
			// matching detail entries as read.
			GlobalPreferences pref = GlobalPreferences.getInstance();
			final int FADEZERO = 0;
			final int FADEIN = 1;
			final int SCROLLUP = 2;
			final int SCROLLDOWN = 3;
			final int SCROLLLEFT = 4;
			final int SCROLLRIGHT = 5;
			final int FADEOUT = 6;

			int effect = FADEZERO;
			int layer = layerZero;
			int speed = 0;
			String fileName = new String();
			Point pos = new Point(0,0);
			Bitmap image = null;
			// layers is created here on first use, before the null-attribute return.
			if (null == layers ) {
				layers = new SortedNodeList();
			}
			int imgWidth = 0;
			int imgHeight = 0;

			if( attrMap == null )
				return;

			AppConfig config = AppConfig.getInstance(pref.getContext());
			int layerCount = Integer.parseInt(config.getString("layer_count"));
			List<String> kSCR = PrefKeys.imageSrcKeys(layerCount);
			List<String> kFX = PrefKeys.flipKeys(layerCount);
			List<String> kX = PrefKeys.posXKeys(layerCount);
			List<String> kY = PrefKeys.posYKeys(layerCount);
			// A LAYER above the configured layer count falls back to the background, as do LAYER 0
			// and no LAYER.
			if( (attrMap.get("LAYER") != null) && !"0".equals(attrMap.get("LAYER") ) ){
				String al = attrMap.get("LAYER");
				if (Integer.parseInt(al) <= layerCount) {
					layer = Integer.parseInt(attrMap.get("LAYER"));
				} else {
					layer = layerZero;
				}
			}

			if( (attrMap.get("SRC") != null) ) {
				fileName = attrMap.get("SRC");
			}

			if( (attrMap.get("SRC") != null) && (attrMap.get("TIME") != null) && (attrMap.get("DIR") != null) && (attrMap.get("EFFECT") != null) )
			{
				// EFFECT FADE with DIR IN selects FADEOUT, any other FADE selects FADEIN, and an
				// unlisted effect is FADEZERO.
				if( attrMap.get("EFFECT").equals("FADE") &&  ("IN".equals(attrMap.get("DIR"))) ) { effect = FADEOUT; }
				else if( attrMap.get("EFFECT").equals("FADE")  ) { effect = FADEIN; }
				else if( attrMap.get("EFFECT").equals("SCROLL_UP") ) { effect = SCROLLUP; }
				else if( attrMap.get("EFFECT").equals("SCROLL_DOWN") ) { effect = SCROLLDOWN; }
				else if( attrMap.get("EFFECT").equals("SCROLL_LEFT") ) { effect = SCROLLLEFT; }
				else if( attrMap.get("EFFECT").equals("SCROLL_RIGHT") ) { effect = SCROLLRIGHT; }
				else { effect = FADEZERO; }
			}else{
				effect = FADEZERO;
			}
			if (skipping) {
				// スキップ中はFADEOUT以外の効果を省く
				if ( effect != FADEOUT ) {
					effect = FADEZERO;
				}
			}

			if( attrMap.get("TIME") != null ) {
				try { speed = Integer.parseInt(attrMap.get("TIME")); } catch( NumberFormatException nfe ) {}
			}
			if (skipping) {
				speed = 0;
			}

			// Symbolic X applies only with SRC or PERSON. XLO to XRO span minus one to plus one
			// screen width; for example, XR is SCREEN_WIDTH / 4.
			if( (attrMap.get("X") != null) && ((null != attrMap.get("SRC")) || (null != attrMap.get("PERSON"))) ) {
				try {
					if(attrMap.get("X").equals("XLO")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH);
					} else if(attrMap.get("X").equals("XLE")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH / 2);
					} else if(attrMap.get("X").equals("XL")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH / 4);
					} else if(attrMap.get("X").equals("XCL")) {
						pos.x = (int) Math.floor(0 - PrefKeys.SCREEN_WIDTH / 12);
					} else if(attrMap.get("X").equals("XC")) {
						pos.x = 0;
					} else if(attrMap.get("X").equals("XCR")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH / 12);
					} else if(attrMap.get("X").equals("XR")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH / 4);
					} else if(attrMap.get("X").equals("XRE")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH / 2);
					} else if(attrMap.get("X").equals("XRO")) {
						pos.x = (int) Math.floor(PrefKeys.SCREEN_WIDTH);
					}
				} catch(NumberFormatException nfe) {
					pos.x = 0;
				}
			}
			// With colorRunFlag, X is a number that overrides the symbolic value; non-numeric text
			// gives 0.
			if( (attrMap.get("X") != null) && (colorRunFlag==true)  ) {
				try {
					pos.x = Integer.parseInt(attrMap.get("X"));
				} catch(NumberFormatException nfe) {
					pos.x = 0;
				}
			}
			if( (attrMap.get("Y") != null) ) {
				try {
					if(attrMap.get("Y").equals("YC")) {
						pos.y = 0;
					} else if(attrMap.get("Y").equals("YCU")) {
						pos.y = (int) Math.floor(PrefKeys.SCREEN_HEIGHT / 2);
					} else if(attrMap.get("Y").equals("YU")) {
						pos.y = (int) Math.floor(PrefKeys.SCREEN_HEIGHT);
					}
				} catch(NumberFormatException nfe) {
					pos.y = 0;
				}
			}
			if( (attrMap.get("Y") != null) && (colorRunFlag==true)  ) {
				try {
					pos.y = Integer.parseInt(attrMap.get("Y"));
				} catch(NumberFormatException nfe) {
					pos.y = 0;
				}
			}
			// レイヤが0の場合、X座標は無視する
			if (layer == layerZero) {
				pos.x = 0;
			}
			boolean flip = false;
			if( (fileName != null) && ("ON".equals(attrMap.get("FLIP_X"))) ) {
				flip = true;
			}

			if(fileName != null && (fileName.length() > 0)) {
				if (layer == layerZero) {
					// The final argument to loadFitBitmap differs by layer. For other layers,
					// entries 1 and 2 of the returned list are offset values.
					ArrayList<Object> imgList = BitmapLoader.getInstance().loadFitBitmap(fileName, flip, true);
					// Background loading uses only the bitmap. Other layers also receive the
					// offsets that are applied when the image is placed below.
					image = (Bitmap)imgList.get(0);
				} else {
					// オフセット分のxy配置情報も受け取る
					ArrayList<Object> imgList = BitmapLoader.getInstance().loadFitBitmap(fileName, flip, false);
					image = (Bitmap)imgList.get(0);
					imgWidth = (Integer)imgList.get(1);
					imgHeight = (Integer)imgList.get(2);
				}
			}
			if (!colorRunFlag) {
				// FLIP_X is saved even when it is absent.
				pref.putPref(kFX.get(layer), attrMap.get("FLIP_X"));
				pref.putAutoSavePref(kFX.get(layer), attrMap.get("FLIP_X"));
			}

			// Apply visual effect for objects
			if( (layer >= 0) && (layer != layerZero) ) {
				SlideImageEffect curr = (SlideImageEffect)layers.findById(layer);

				// No image and no effect removes the layer: the node is unlinked and the saved
				// source and position are cleared. An IMG without SRC on a non-background layer
				// always takes this path.
				if( image == null ) {
					if( effect <= FADEZERO ) {
						// Remove image
						if(curr != null )
						{
							NodeChain.unlink(curr); // unlink calls onRemove, which recycles the image
							System.gc();
						}
						if (!colorRunFlag) {
							pref.putPref(kSCR.get(layer), "");
							pref.putPref(kX.get(layer), "0");
							pref.putPref(kY.get(layer), "0");
							pref.putPref(kFX.get(layer), "");
							pref.putAutoSavePref(kSCR.get(layer), "");
							pref.putAutoSavePref(kX.get(layer), "0");
							pref.putAutoSavePref(kY.get(layer), "0");
						}
						return;
					}
				} else {
					// 既存の画像を破棄して新しく作り直す
					if(curr != null )
					{
						NodeChain.unlink(curr);
						System.gc();
					}
					if (!colorRunFlag) {
						pref.putPref(kSCR.get(layer), "");
						pref.putPref(kX.get(layer), "0");
						pref.putPref(kY.get(layer), "0");
						pref.putPref(kFX.get(layer), "");
						pref.putAutoSavePref(kSCR.get(layer), "");
						pref.putAutoSavePref(kX.get(layer), "0");
						pref.putAutoSavePref(kY.get(layer), "0");
					}
					// Every new image gets a new node for this layer; the old node was unlinked
					// and its saved values cleared just above.
					curr = new SlideImageEffect(layer);
				}

				// Set position
				if(!colorRunFlag) {
					// Lower-case x and y are checked as well, because attribute keys are stored as
					// written. Without X or Y, the saved coordinate is 0.
					if( (attrMap.get("X") != null) || ((attrMap.get("x") != null)) ) {
						pref.putPref(kX.get(layer), String.valueOf(pos.x));
						pref.putAutoSavePref(kX.get(layer), String.valueOf(pos.x));
					} else {
						pref.putPref(kX.get(layer), "0");
						pref.putAutoSavePref(kX.get(layer), "0");
					}
					if( (attrMap.get("Y") != null) || ((attrMap.get("y") != null)) ) {
						pref.putPref(kY.get(layer), String.valueOf(pos.y));
						pref.putAutoSavePref(kY.get(layer), String.valueOf(pos.y));
					} else {
						pref.putPref(kY.get(layer), "0");
						pref.putAutoSavePref(kY.get(layer), "0");
					}
				}

				// For scroll effects the new image enters from the opposite edge (SCROLL_UP from
				// below) and moves to pos over speed frames. Without an image, the existing node
				// is sent one screen further in the scroll direction instead. The target is saved
				// unless colorRunFlag is set.
				switch(effect) {
					case FADEIN:
						readyToContinue = false;
						if(image != null)
							curr.startFadeIn(painter, pos, image);
						else {
							pos.x = (int)curr.getPosition().x;
							pos.y = (int)curr.getPosition().y - PrefKeys.SCREEN_HEIGHT;
						}
						if (!colorRunFlag) {
							pref.putPref(kX.get(layer), String.valueOf(pos.x));
							pref.putPref(kY.get(layer), String.valueOf(pos.y));
							pref.putAutoSavePref(kX.get(layer), String.valueOf(pos.x));
							pref.putAutoSavePref(kY.get(layer), String.valueOf(pos.y));
						}
						break;
					case FADEOUT:
						readyToContinue = false;
						if(image != null)
							curr.startFadeOut(painter, pos, image);
						else {
							pos.x = (int)curr.getPosition().x;
							pos.y = (int)curr.getPosition().y - PrefKeys.SCREEN_HEIGHT;
						}
						break;
					case SCROLLUP:
						// Scroll up
						readyToContinue = false;
						if(image != null)
							curr.placeImageFrom(painter, SlideImageEffect.EntryPosition.Down, image,
								new Rect(0, 0, PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
						else {
							pos.x = (int)curr.getPosition().x;
							pos.y = (int)curr.getPosition().y - PrefKeys.SCREEN_HEIGHT;
						}
						if (!colorRunFlag) {
							pref.putPref(kX.get(layer), String.valueOf(pos.x));
							pref.putPref(kY.get(layer), String.valueOf(pos.y));
							pref.putAutoSavePref(kX.get(layer), String.valueOf(pos.x));
							pref.putAutoSavePref(kY.get(layer), String.valueOf(pos.y));
						}
						curr.startMotion(painter, pos, speed);
						break;
					case SCROLLDOWN:
						// Scroll down
						readyToContinue = false;
						if(image != null)
							curr.placeImageFrom(painter, SlideImageEffect.EntryPosition.Up, image,
								new Rect(0, 0, PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
						else {
							pos.x = (int)curr.getPosition().x;
							pos.y = (int)curr.getPosition().y + PrefKeys.SCREEN_HEIGHT;
						}
						if (!colorRunFlag) {
							pref.putPref(kX.get(layer), String.valueOf(pos.x));
							pref.putPref(kY.get(layer), String.valueOf(pos.y));
							pref.putAutoSavePref(kX.get(layer), String.valueOf(pos.x));
							pref.putAutoSavePref(kY.get(layer), String.valueOf(pos.y));
						}
						curr.startMotion(painter, pos, speed);
						break;
					case SCROLLLEFT:
						// Scroll left
						readyToContinue = false;
						if(image != null)
							curr.placeImageFrom(painter, SlideImageEffect.EntryPosition.Right, image,
								new Rect(0, 0, PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
						else {
							pos.x = (int)curr.getPosition().x - PrefKeys.SCREEN_WIDTH;
							pos.y = (int)curr.getPosition().y;
						}
						if (!colorRunFlag) {
							pref.putPref(kX.get(layer), String.valueOf(pos.x));
							pref.putPref(kY.get(layer), String.valueOf(pos.y));
							pref.putAutoSavePref(kX.get(layer), String.valueOf(pos.x));
							pref.putAutoSavePref(kY.get(layer), String.valueOf(pos.y));
						}
						curr.startMotion(painter, pos, speed);
						break;
					case SCROLLRIGHT:
						// Scroll right
						readyToContinue = false;
						if(image != null)
							curr.placeImageFrom(painter, SlideImageEffect.EntryPosition.Left, image,
								new Rect(0, 0, PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
						else {
							pos.x = (int)curr.getPosition().x + PrefKeys.SCREEN_WIDTH;
							pos.y = (int)curr.getPosition().y;
						}
						if (!colorRunFlag) {
							pref.putPref(kX.get(layer), String.valueOf(pos.x));
							pref.putPref(kY.get(layer), String.valueOf(pos.y));
							pref.putAutoSavePref(kX.get(layer), String.valueOf(pos.x));
							pref.putAutoSavePref(kY.get(layer), String.valueOf(pos.y));
						}
						curr.startMotion(painter, pos, speed);
						break;
				}

				// Load image data
				if( (effect <= FADEIN) && (image != null))
				{
					// FADEZERO and FADEIN both place the image directly at pos, applying the
					// offsets returned by loadFitBitmap.
					curr.setOffsetX(imgWidth);
					curr.setOffsetY(imgHeight);
					curr.placeImage(painter, pos, image, new Rect(0, 0,
							PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
				}

				if( (effect == FADEOUT) && (image != null) && !skipping )
				{
					// FADEOUT places the image normally; while skipping, it places a null image
					// instead.
					curr.placeImage(painter, pos, image, new Rect(0, 0,
							PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
				}
				else if( (effect == FADEOUT) && (image != null) && skipping )
				{
					curr.placeImage(painter, pos, null, new Rect(0, 0,
							PrefKeys.SCREEN_WIDTH, PrefKeys.SCREEN_HEIGHT));
				}

				// Add to layer
				if( (image != null) && (fileName != null) && (fileName.length() > 0) ) {
					// Only a newly loaded image is inserted into layers.
					layers.insert(layer, curr);
				}

				// This condition holds for every effect other than FADEZERO. The wait lasts speed
				// frames, which is 0 while skipping.
				if( (effect != FADEZERO) || (effect == FADEIN) )
				{
					readyToContinue = false;

					waitTimer = new RectTween();
					waitTimer.setTime(painter.getFrameTime(), RectTween.framesToMillis(speed));
				}
			} else if (layer == layerZero) {
				// The background is not animated, and bgVisible is cleared with each new
				// background.
				background = image;
				bgVisible = false;
			}
			if (!colorRunFlag) {
				// Under FADEOUT the source is not saved, so a replaced layer keeps the empty
				// source written when its old node was removed.
				if ( (layer >= 0) && (effect != FADEOUT) ){
					pref.putPref(kSCR.get(layer), (attrMap.get("SRC")));
					pref.putAutoSavePref(kSCR.get(layer), (attrMap.get("SRC")));
				}
			}

			// イベント画像を表示したら既読にする
			if ( (fileName != null) && ((fileName.indexOf("ev") == 0) || (fileName.indexOf("cv") == 0))) {
				ScenarioItem tmpItem = LoadDataManager.getInstance().findItemBySerial(pref.getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO));
				if(null != tmpItem && (tmpItem.getDetails() != null)){
					List<ItemDetailData> tmpDetails = tmpItem.getDetails();
					for(ItemDetailData tmpDetail : tmpDetails){
						// Every detail entry whose file name equals the image name is marked read.
						if(tmpDetail.getFileName().equals(fileName)){
							LoadDataManager.getInstance().markDetailRead(pref.getPref(PrefKeys.PREFS_KEY_NOW_ADV_SCENARIO),tmpDetail.getDetailId());
						}
					}
				}
			}
		}

		/**
		 * ウィンドウタグ処理
		 *
		 * @param attrMap
		 */
		public void showWindow(HashMap<String, String> attrMap, boolean resume) {
			// Resets the speaker and box bitmaps, starts a fresh page, then applies NAME, TYPE and
			// VISIBLE. VISIBLE="FALSE" hides the text window and keeps the next text out of the
			// history. With resume, the page flags start false, so restored text is not added to
			// history again, and the attributes are not saved. A null map loads a different box
			// bitmap and shows no name box.
			GlobalPreferences pref = GlobalPreferences.getInstance();

			textVisible = false;
			nameBox = null;
			hasSpeaker = false;
			speakerName = "";
			messageBox = null;
			textVisible = true;
			text = "";
			firstPage = true;
			newPage = true;
			if (resume)
			{
				firstPage = false;
				newPage = false;
			}
			if (attrMap != null) {
				if( !"FALSE".equals(attrMap.get("VISIBLE")) ) {
					String firstName = ScenarioPrefs.getInstance().getFirstName();
					String lastName = ScenarioPrefs.getInstance().getLastName();
					textVisible = true;
					String name = attrMap.get("NAME");
					if( name != null && name.length() > 0 ) // 発言者あり
					{
						hasSpeaker = true;
						speakerName = name;
						// 主人公の苗字・名前をプレイヤーの名前に置き換える
						speakerName = speakerName.replaceAll("主人公の苗字", lastName);
						// The placeholder words for the hero's surname and given name in NAME are
						// replaced with the player's names.
						speakerName = speakerName.replaceAll("主人公の名前", firstName);
					}
					else
					{
						hasSpeaker = false;
						speakerName = "";
					} //発言者なし
					// The name box scale is getState() / 640, for example 0.5 when getState()
					// returns 320.
					float fileScale = 1.0f * GlobalPreferences.getInstance().getState() / 640.0f;
					// Every TYPE value loads the same two bitmaps.
					if( attrMap.get("TYPE") != null ) {
						if( attrMap.get("TYPE").equals("1") ){
							messageBox = animator.loadBitmap("commons/x00_01_scenario_android.png");
							nameBox = animator.loadBitmapScaled("commons/x00_01_name_android.png", fileScale);
						} else {
							messageBox = animator.loadBitmap("commons/x00_01_scenario_android.png");
							nameBox = animator.loadBitmapScaled("commons/x00_01_name_android.png", fileScale);
						}
					}else{
						messageBox = animator.loadBitmap("commons/x00_01_scenario_android.png");
						nameBox = animator.loadBitmapScaled("commons/x00_01_name_android.png", fileScale);
					}
				}else{
					textVisible = false; //表示しない
					newPage = false;
				}
			} else {
				messageBox = animator.loadBitmap("commons/box_03.png");
			}
			if (!resume)
			{
				pref.putPref(PrefKeys.PREFS_KEY_WINDOW_VISIBLE, attrMap.get("VISIBLE"));
				pref.putPref(PrefKeys.PREFS_KEY_WINDOW_NAME, attrMap.get("NAME"));
				pref.putPref(PrefKeys.PREFS_KEY_WINDOW_TYPE, attrMap.get("TYPE"));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_WINDOW_VISIBLE, attrMap.get("VISIBLE"));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_WINDOW_NAME, attrMap.get("NAME"));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_WINDOW_TYPE, attrMap.get("TYPE"));
			}
		}

		/**
		 * サウンド処理
		 *
		 * @param attrMap
		 * @param painter
		 */
		public void playSound(HashMap<String, String> attrMap, CanvasPainter painter,boolean resumeFlag) {
			// Plays, replaces or stops the sound in one BgmManager player slot. CHANNEL 1 to 9
			// picks that slot, and no CHANNEL or 0 uses slot 0. An empty SRC stops and releases
			// the slot. Otherwise the slot's old player is released and a new one plays SRC at
			// VOLUME 0 to 10 (5 when absent), fading over TIME (0 while skipping). Playback starts
			// only when BGM is enabled. With resumeFlag, an empty SRC returns at once.
			SgpLog.info(TAG, "execSound continueFlg = " + resumeFlag);

			if ((resumeFlag) && StringUtils.isEmpty(attrMap.get("SRC"))){
				return;
			}

			String fileName = new String();
			int slotId = -1;
			String volume = "-1";
			GlobalPreferences pref = GlobalPreferences.getInstance();

			if( attrMap == null )
				return;
			if( attrMap.get("CHANNEL") != null && !attrMap.get("CHANNEL").equals("0") ) {
				// dynamic audio slot
				if( attrMap.get("CHANNEL").equals("1") ) { slotId = 1; }
				else if( attrMap.get("CHANNEL").equals("2") ) { slotId = 2; }
				else if( attrMap.get("CHANNEL").equals("3") ) { slotId = 3; }
				else if( attrMap.get("CHANNEL").equals("4") ) { slotId = 4; }
				else if( attrMap.get("CHANNEL").equals("5") ) { slotId = 5; }
				else if( attrMap.get("CHANNEL").equals("6") ) { slotId = 6; }
				else if( attrMap.get("CHANNEL").equals("7") ) { slotId = 7; }
				else if( attrMap.get("CHANNEL").equals("8") ) { slotId = 8; }
				else if( attrMap.get("CHANNEL").equals("9") ) { slotId = 9; }
			} else {
				// static audio slot
				slotId = 0;
			}
			if( attrMap.get("SRC") != null ) {
				fileName = attrMap.get("SRC");
			}
			int time = 0;
			if( attrMap.get("TIME") != null ) {
				try { time = Integer.parseInt(attrMap.get("TIME")); } catch( NumberFormatException nfe ) {}
			}
			if( skipping) {
				time = 0;
			}
			// A VOLUME value outside 0 to 10 keeps "-1".
			if(attrMap.get("VOLUME") == null) {
				volume = "5";
			} else if(attrMap.get("VOLUME").equals("0")) {
				volume = "0";
			} else if(attrMap.get("VOLUME").equals("1")) {
				volume = "1";
			} else if(attrMap.get("VOLUME").equals("2")) {
				volume = "2";
			} else if(attrMap.get("VOLUME").equals("3")) {
				volume = "3";
			} else if(attrMap.get("VOLUME").equals("4")) {
				volume = "4";
			} else if(attrMap.get("VOLUME").equals("5")) {
				volume = "5";
			} else if(attrMap.get("VOLUME").equals("6")) {
				volume = "6";
			} else if(attrMap.get("VOLUME").equals("7")) {
				volume = "7";
			} else if(attrMap.get("VOLUME").equals("8")) {
				volume = "8";
			} else if(attrMap.get("VOLUME").equals("9")) {
				volume = "9";
			} else if(attrMap.get("VOLUME").equals("10")) {
				volume = "10";
			}

			boolean looping = "ON".equals(attrMap.get("LOOP"));
			boolean blocking = "ON".equals(attrMap.get("WAIT"));

			// Play sound
			SoundPlayer[] players = BgmManager.getInstance().getPlayers();
			if(fileName.length() == 0) {
				if( players[slotId] != null ) { // Check for sound player
					players[slotId].stop();
					players[slotId].release();
				}
			} else {
				if( players[slotId] != null ) {
					players[slotId].stop();
					players[slotId].release();
				}
				players[slotId] = new SoundPlayer(GlobalPreferences.getInstance().getContext());
				players[slotId].play(fileName);
				players[slotId].setVolume(volume, 5.0f);
				if (time > 0) {
					players[slotId].scheduleFade(time,players[slotId]);
				}
				// WAIT="ON" makes the caller wait for the player's duration, counted from the
				// current frame time, even when playback does not start.
				if(blocking) {
					// 再生が終わるまで待つ
					readyToContinue = false;
					waitTimer = new RectTween();
					waitTimer.setTime(painter.getFrameTime(), players[slotId].getDuration());
					if (BgmManager.getInstance().isBgmEnabled()) {
						players[slotId].startPlayback(looping);
						players[slotId].setVolume(volume, 5.0f);
					}
					waitTimer.addRepeat(1);
				} else if (BgmManager.getInstance().isBgmEnabled()) {
					players[slotId].startPlayback(looping);
					players[slotId].setVolume(volume, 5.0f);
				}
			}
			// The array is handed back so BgmManager holds the updated players.
			BgmManager.getInstance().setPlayers(players);

			String bgmTime = attrMap.get("TIME");

			// ループ再生中の音だけ復帰用に保存する
			if (("ON".equals(attrMap.get("LOOP"))) && (bgmTime == null || bgmTime.length() == 0)) {
				// Only a looping sound with no TIME is saved for resume; any other SOUND clears
				// that slot's saved entry.
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_CHANNEL[slotId], String.valueOf(slotId));
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_SRC[slotId], fileName);
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_VOLUME[slotId], volume);
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_LOOP[slotId], attrMap.get("LOOP"));
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_WAIT[slotId], attrMap.get("WAIT"));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_CHANNEL[slotId], String.valueOf(slotId));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_SRC[slotId], fileName);
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_VOLUME[slotId], volume);
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_LOOP[slotId], attrMap.get("LOOP"));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_WAIT[slotId], attrMap.get("WAIT"));
			} else {
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_CHANNEL[slotId], String.valueOf(slotId));
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_SRC[slotId], "");
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_VOLUME[slotId], "0");
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_LOOP[slotId], "");
				pref.putPref(PrefKeys.PREFS_KEY_SOUND_WAIT[slotId], "");
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_CHANNEL[slotId], String.valueOf(slotId));
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_SRC[slotId], "");
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_VOLUME[slotId], "0");
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_LOOP[slotId], "");
				pref.putAutoSavePref(PrefKeys.PREFS_KEY_SOUND_WAIT[slotId], "");
			}
		}

		public void setChapterFlag(boolean chapterFlag) { this.chapterFlag = chapterFlag; }

		/**
		 * getter setter
		 */
		public int getScreenEffect() { return screenEffect; }
		public void setScreenEffect(int screenEffect) { this.screenEffect = screenEffect; }
		public void setTextColor(int textColor) { this.textColor = textColor; }
		public void setHidden(boolean hidden) { this.hidden = hidden; }
		public void setNeedsUpdate(boolean needsUpdate) { this.needsUpdate = needsUpdate; }
		public void setHistory(String history) { this.history = history; }
		public void setText(String text) { this.text = text; }

		public void setPaused(boolean pauseFlag) { this.pauseFlag = pauseFlag; }

		public SortedNodeList getLayers() { return layers; }

		/**
		 * getter setter
		 *
		 * @param selecting
		 */
		public void setSelecting(boolean selecting) { this.selecting = selecting; }
		public void setChoiceMode(boolean choiceMode) { this.choiceMode = choiceMode; }

		public void setReadyToContinue(boolean readyToContinue) { this.readyToContinue = readyToContinue; }

		public int getTextColor() { return textColor; }
		public int getScreenColor() { return screenColor; }
		public int getScreenTime() { return screenTime; }

		public String getText() { return text; }

		public boolean isPaused() { return pauseFlag; }
		public boolean isUpdateNeeded() { return needsUpdate; }
		public boolean isHidden() { return hidden; }
		public boolean isChapterFlag() { return chapterFlag; }
		public boolean isChoiceMode() { return choiceMode; }
		public boolean isReadyToContinue() { return readyToContinue; }

	}

	/**
	 * Turns hex text into an opaque RGB color using only the low 24 bits, so "00FF00" gives green.
	 * Text that does not parse as an int, including eight digits above 7FFFFFFF, returns value
	 * unchanged; the FONT handler passes -1 as the default color.
	 */
	private int parseHexColor(String hex, int value){
		try{
			int argb = Integer.parseInt(hex, 16);
			int r = (argb & 0xff0000) >> 16, g = (argb & 0xff00) >> 8, b = argb & 0xff;
			value = Color.rgb(r, g, b);
		}catch(NumberFormatException nfe){
			// noop
		}
		return value;
	}

	/**
	 * メールが来ていることを通知します。
	 */
	private void openMailNotification() {
		// Acts only when the mail acquisition flag is set. The pending mail, if any, is stored as
		// acquired and the flag is reset to "0". With a mail, the mail activity opens for its
		// character using the in_down and out_down transition; without one, the flag is still
		// reset and no activity opens.
		if (com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().isMailAcquisitionScreen()) {
			MailInfo mMailInfo = com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().getMail();

			if(null != mMailInfo) {
				SmapDatabase mdb = SmapDatabase.getInstance();
				mdb.acquireMail(mMailInfo);
			}

			// メール受信アニメーション表示
			com.solrodex.smap.scenario.resources.ScenarioPrefs.getInstance().setMailAcquisitionScreen("0");
			if (null == mMailInfo) {
				return;
			}
			StartActivity s = (StartActivity)StartActivity.getCurrentActivity();

			Intent intent = new Intent(s, YouHaveGotMailActivity.class);
			intent.putExtra("characterId", mMailInfo.getCharacterId());
			s.startActivity(intent);
			// replace transition animation.
			s.overridePendingTransition(s.getConfig().getResourceId("in_down", "anim"), s.getConfig().getResourceId("out_down", "anim"));
		}
	}

	/** 現在のスクリプトファイルの読み取り行です。 */
	private int readLine = 0;

	/** インスタンスを返します。 */
	public static ScriptReader getInstance(){
		// Creates the reader on the first call, or after release.
		if(null == instance){
			SgpLog.warning(TAG, "getInstance _uniq == null");
			instance = new ScriptReader();
		}
		return instance;
	}

	public void release(){
		// Clears the scene's layers, then drops the singleton. The next getInstance starts with no
		// script, readLine 0 and a new scenario.
		if(null != scenario && null != scenario.getLayers()){
			scenario.getLayers().clear();
		}
		instance = null;
	}

	/**
	 * 読み取りに使用するスクリプトファイルをセットします。
	 *
	 * @param fileName セットするスクリプトファイルです。
	 */
	public void loadScenarioFile(String fileName){
		// Loads a scenario script by name. The scenario object is replaced, the text is read with
		// readText, and the player-name keywords are substituted before the text is split into
		// lines. readLine is not reset here, so callers set it with setReadLine. When no text is
		// found, lines keeps its previous content.
		SgpLog.error(TAG, "setFile start fileName = " + fileName);
		// Clear the current SS
		scenario = new ScenarioScript();
		ScenarioDatabase scDb = ScenarioDatabase.getInstance();
		String script = scDb.readText(fileName);
		if( script != null ) {
			// Replace ASCII chevrons with full width chevrons since chevrons are already used for tags
			// Now replace keywords for the player's name
			ScenarioPrefs sp = ScenarioPrefs.getInstance();
			// The full-width replacements keep names from forming tags or ';' comment rows, as in
			// loadCommonScript.
			String firstName = sp.getFirstName().replaceAll("<", "＜");
			firstName = firstName.replaceAll(">", "＞");
			firstName = firstName.replaceAll(";", "；");
			String lastName = sp.getLastName().replaceAll("<", "＜");
			lastName = lastName.replaceAll(">", "＞");
			lastName = lastName.replaceAll(";", "；");
			script = script
					.replaceAll("<KEYWORD KEYWORD=\"FIRST_NAME\">", firstName)
					.replaceAll("<KEYWORD KEYWORD=\"LAST_NAME\">", lastName)
					.replaceAll("<KEYWORD KEYWORD=\"FULL_NAME\">", firstName + " " + lastName);
			lines = script.split("\n");
		}
	}
}

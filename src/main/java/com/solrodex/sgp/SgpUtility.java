package com.solrodex.sgp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.sgp.util.SgpVersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SgpUtility {
	static final String logTag = SgpUtility.class.getSimpleName();
	
	public static native String nativeGetUserAgent(Context context);
	/**
	 * Appends the build number to the native user agent, for example " Build:123"; Locale.US keeps
	 * the digits ASCII whatever the device locale is.
	 */
	public static String getUserAgent(Context context) {
		String userAgent = nativeGetUserAgent(context);
		// Build情報を付与
		SgpVersionUtils utils = SgpVersionUtils.getInstance(context);
		userAgent += String.format(Locale.US, " Build:%d", utils.getBuild()); 
		return userAgent; 
	}
	private static native int nativeCheckNT(Context context);
	private static native int nativeWriteFile(Context context,String lpText, boolean isExtern, int svno, String data) ;
	/**
	 * Synchronized on the class together with readData and deleteData, so file operations made
	 * through these methods do not interleave. A nonzero native code is returned unchanged.
	 */
	public static synchronized int writeData(Context context,String lpText, boolean isExtern, String data) throws Exception {
		checkStorage(context,isExtern);
		ResourceHelper rh = new ResourceHelper(context);
		int svno = rh.getSvno();
		int res = nativeWriteFile(context, lpText, isExtern, svno, data);
		if (res == 0) {
			// A write counts as successful only if reading the same file back gives exactly the
			// data written; any difference turns the result into -1.
			String ver = nativeReadFile(context, lpText, isExtern, svno);
			if (data.compareTo(ver) != 0) {
				res = -1;
			}
		}
		return res;
	}

	private static native String nativeReadFile(Context context, String lpText, boolean isExtern, int svno);
	/**
	 * Returns the native result as is; every caller in this class treats null and empty text
	 * alike, as a file with no lines.
	 */
	public static synchronized String readData(Context context, String lpText, boolean isExtern) throws Exception {
		checkStorage(context,isExtern);
		ResourceHelper rh = new ResourceHelper(context);
		int svno = rh.getSvno();
		return nativeReadFile(context, lpText, isExtern, svno);
	}

	private static native int nativeDeleteFile(Context context, String lpText, boolean isExtern, int svno);
	public static synchronized int deleteData(Context context, String lpText, boolean isExtern) throws Exception {
		checkStorage(context,isExtern);
		ResourceHelper rh = new ResourceHelper(context);
		int svno = rh.getSvno();
		// Uses the same checkStorage and svno steps as writeData, but returns the native code
		// without a read-back.
		int res = nativeDeleteFile(context, lpText, isExtern, svno);
		return res;
	}

	/**
	 * ブロードキャストメッセージ送信メソッド
	 */
	public static void sendDisplayMessage(Context context, String message) {
		// The action is the application package name plus ".DISPLAY_MESSAGE", for example
		// "com.example.app.DISPLAY_MESSAGE", and the text goes in the "message" extra; any
		// exception is printed and swallowed.
		try {
			String PACKAGE_DISPLAY_MESSAGE = context.getApplicationContext().getPackageName();
			String DISPLAY_MESSAGE_ACTION =
					PACKAGE_DISPLAY_MESSAGE + ".DISPLAY_MESSAGE";
	        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
	        intent.putExtra("message", message);
	        context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isNT(Context context) {
		// Any nonzero native result counts as true.
		boolean ret = nativeCheckNT(context) != 0;
		return ret;
	}

	public static void checkAllStorage(Context context) throws Exception
	{
		checkStorage(context,true);
		checkStorage(context,false);
	}

	/**
	 * The external storage state is checked even when isExtern is false, so internal reads and
	 * writes also fail with IOException unless external storage is mounted. With a null context
	 * the directory check is skipped, and every exception is rethrown unchanged.
	 */
	protected static void checkStorage(Context context,boolean isExtern) throws Exception {
		try {
			String state  = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				throw new IOException("can not use ExternalStorage");
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				throw new IOException("can not use ExternalStorage");
			}
			
			if (context != null) {
				// Only a null directory triggers the second IOException; whether the directory
				// exists or is writable is not tested here.
				File filesDir  = (isExtern)?(Environment.getExternalStorageDirectory()):(context.getFilesDir());
				if (null == filesDir) {
					throw new IOException("check android.permission.WRITE_EXTERNAL_STORAGE of uses-permission");
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static void showNotification(final Context context, final String message)
	{
		SgpUtility.postNotification(context,message,false);
	}

	protected static void postNotification(final Context context, final String message,boolean isException)
	{
		ResourceHelper rh = new ResourceHelper(context);
		try {
			// The target activity comes from the GCM_PUSH_CLASS_NAME config value; tapping the
			// notification opens it with the message in the "message" extra.
			AppConfig appConfig = AppConfig.getInstance(context);
			String className = appConfig.getString("GCM_PUSH_CLASS_NAME");
			NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Intent launchIntent = new Intent();
	        launchIntent.setClassName(context,className);
	        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        launchIntent.putExtra("message",message);
	        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
	        // PendingIntent, whose extras are replaced by the newest message.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			String notifyTitle = rh.getString("APP_NAME");
	        // Falls back in order: the "s_icon" drawable, then the app icon, then the platform
	        // info icon, so smallIcon is never 0 at the builder.
	        int smallIcon = appConfig.getResourceId("s_icon", "drawable"); 
	        if (smallIcon == 0) {
	        	smallIcon = appConfig.getAppIcon(); 
	        	if (smallIcon == 0) {
	        		smallIcon = android.R.drawable.ic_dialog_info;
	        	}
			}
			
	        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
			notificationBuilder.setSmallIcon(smallIcon);
			// A large icon is set only on API 11 and above, and only when DRAWABLE_PUSH_TAP_ICON
			// names a drawable that loads; that drawable is cast to BitmapDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				String largeIconName = rh.getString("DRAWABLE_PUSH_TAP_ICON");
				if(!TextUtils.isEmpty(largeIconName))
				{
					Drawable bitmap = appConfig.getDrawable(largeIconName);
					if (bitmap != null) {
						notificationBuilder.setLargeIcon(((BitmapDrawable)bitmap).getBitmap());
					}
				}
			}
	        notificationBuilder.setContentTitle(notifyTitle);
	        notificationBuilder.setContentText(message);
	        notificationBuilder.setTicker(message);
	        notificationBuilder.setContentIntent(contentIntent);
	        notificationBuilder.setAutoCancel(true);
	        notificationBuilder.setWhen(System.currentTimeMillis());

	        Notification notify = notificationBuilder.getNotification();
	        // The icon resource ID is also the notification ID, so a new notification with the
	        // same icon replaces the previous one rather than stacking.
	        notifyManager.notify(smallIcon, notify);
			
		} catch (Exception e) {
			// Any failure, including a missing config value or class name, is printed and dropped.
			e.printStackTrace();
		}
	}

    static String syncTermId( Context context ) throws Exception
    {
        String ret = null;
        try {
            String text = SgpUtility.readData(context,null,false);
            String termId = null;
            String[] termIds = null;
            if (text != null && text.length() > 0) {
                termIds = text.split("\n");
                if (termIds != null && termIds.length > 0) {
                    termId = termIds[0];
                    if (termId.trim().length() == 0) {
                        termId = null;
                    }
                    if (termId != null) {
                        if (!isValidId(termId)) {
                            termIds[0] = "";
                            termId = null;
                        }
                    }
                }
            }
            text = SgpUtility.readData(context,null, true);
            String termIdExt = null;
            String[] termIdsExt = null;
            if (text != null && text.length() > 0) {
                termIdsExt = text.split("\n");
                if (termIdsExt != null && termIdsExt.length > 0) {
                    termIdExt = termIdsExt[0];
                    if (termIdExt.trim().length() == 0) {
                        termIdExt = null;
                    }
                    if (termIdExt != null) {
                        if (!isValidId(termIdExt)) {
                            termIdsExt[0] = "";
                            termIdExt = null;
                        }
                    }
                }
            }


            boolean write = false;
            boolean writeExt = false;
            if (termId != null || termIdExt != null ) {
                if (termId != null && termIdExt != null) {
                    if (termId.compareTo(termIdExt) != 0) {
                        write = true;
                        ret = termIdExt;
                        termId = null;
                        writeExt = true;
                    } else {
                        ret = termIdExt;
                    }
                }

                if (termId == null) {
                    if (termIdExt == null) {
                    } else {
                        write = true;
                        if (termIds != null && termIds.length > 0) {
                            termIds[0] = termIdExt;
                        } else {
                            termIds = new String[1];
                            termIds[0] = termIdExt;
                        }
                        ret = termIdExt;
                    }
                } else  if (termIdExt == null) {
                    writeExt = true;
                    ret = termId;
                    // When a file has no lines, a one-line array is created, so the rewritten file
                    // is just the ID plus a newline.
                    if (termIdsExt != null && termIdsExt.length > 0) {
                        termIdsExt[0] = termId;
                    } else {
                        termIdsExt = new String[1];
                        termIdsExt[0] = termId;
                    }
                }

                if (write) {
                    // Every line is followed by "\n". String.split drops trailing empty strings,
                    // so reading the file back gives the same lines.
                    StringBuffer newText = new StringBuffer();
                    for (int i = 0; i < termIds.length ; i++) {
                        newText.append(termIds[i]).append("\n");
                    }
                    int err = SgpUtility.writeData(context,null, false, newText.toString());
                    // A write failure is only logged (debug level here, error level for the
                    // external file), and the ID is still returned.
                    if (err != 0) {
                        SgpLog.debug(logTag, String.format(Locale.US, "saveData [%d]", err));
                    }
                }
                if (writeExt) {
                    StringBuffer newText = new StringBuffer();
                    for (int i = 0; i < termIdsExt.length ; i++) {
                        newText.append(termIdsExt[i]).append("\n");
                    }
                    int err = SgpUtility.writeData(context,null, true, newText.toString());
                    if (err != 0) {
                        SgpLog.error(logTag, String.format(Locale.US, "saveData [%d]", err));
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return ret;
    }

    public static boolean isNetworkConnected(Context context) {
        // Returns false when there is no ConnectivityManager, no active network, or any exception.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

	/**
	 * The * quantifier accepts the empty string, so callers check for blank values separately. The
	 * pattern is compiled again on every call.
	 */
	private static boolean isValidId(String id) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]*$");
        Matcher match = pattern.matcher(id);
        return match.matches();
	}

	static void saveTermId( Context context, String termId ) throws Exception
	{
		try {
			if (termId == null || termId.trim().length() == 0) {
				throw new IllegalArgumentException("termId is null");
			}
			if (!isValidId(termId)) {
				throw new IllegalArgumentException("termId is error");
			}
			String text = SgpUtility.readData(context, null, false);
			String[] termIds = null;
			if (text != null && text.length() > 0) {
				termIds = text.split("\n");
				if (termIds != null && termIds.length > 0) {
					termIds[0] = termId;
				} else {
					termIds = new String[1];
					termIds[0] = termId;
				}
			} else {
				termIds = new String[1];
				termIds[0] = termId;
			}

			StringBuffer newText = new StringBuffer();
			for (int i = 0; i < termIds.length ; i++) {
				newText.append(termIds[i]).append("\n");
			}
			SgpUtility.writeData(context, null, false, newText.toString());

			text = SgpUtility.readData(context, null, true);
			String[] termIdsExt = null;
			if (text != null && text.length() > 0) {
				termIdsExt = text.split("\n");
				if (termIdsExt != null && termIdsExt.length > 0) {
					termIdsExt[0] = termId;
				} else {
					termIdsExt = new String[1];
					termIdsExt[0] = termId;
				}
			} else {
				termIdsExt = new String[1];
				termIdsExt[0] = termId;
			}
			newText = new StringBuffer();
			for (int i = 0; i < termIdsExt.length ; i++) {
				newText.append(termIdsExt[i]).append("\n");
			}
			SgpUtility.writeData(context, null, true, newText.toString());
		} catch (Exception e) {
			throw e;
		}
	}
	
	static void saveAuthCode(Context context, String authCode, String authArg) throws Exception
	{
		try {
			if (authCode == null || authCode.trim().length() == 0) {
				throw new IllegalArgumentException("authCode is null");
			}
			if (!isValidId(authCode)) {
				throw new IllegalArgumentException("authCode is error");
			}
            // Example: code "ABC1" with a null argument gives "ABC1\t". The tab separates the two
            // values, and loadAuthPair splits on it.
            String idPass = String.format("%s\t%s", authCode, authArg==null?"":authArg);
			String packageName = context.getPackageName();
			String packagePrefix = packageName + "=";
			boolean find = false;
			int idx = 0;
			boolean findExt = false;
			int idxExt = 0;
			String text = SgpUtility.readData(context, null, false);
			String[] authPairs = null;
			if (text != null && text.length() > 0) {
				authPairs = text.split("\n");
				if (authPairs != null && authPairs.length > 0) {
					for (idx = 0; idx < authPairs.length ; idx++) {
						// The first line that starts with "package=" is replaced in place, and the
						// scan stops there.
						if (authPairs[idx].indexOf(packagePrefix) == 0) {
							authPairs[idx] = new String(packagePrefix + idPass);
							find = true;
							break;
						}
					}
				}
			}
			
			text = SgpUtility.readData(context, null, true);
			String[] authPairesExt = null;
			if (text != null && text.length() > 0) {
				authPairesExt = text.split("\n");
				if (authPairesExt != null && authPairesExt.length > 0) {
					for (idxExt = 0; idxExt < authPairesExt.length ; idxExt++) {
						if (authPairesExt[idxExt].indexOf(packagePrefix) == 0) {
							authPairesExt[idxExt] = new String(packagePrefix + idPass);
							findExt = true;
							break;
						}
					}
				}
			}

			if (authPairs == null || authPairs.length == 0) {
				if (authPairesExt == null || authPairesExt.length == 0) {
					throw new Exception("termId not found");
				} else {
					authPairs = new String[1];
					authPairs[0] = authPairesExt[0];
				}
			} else {
				if (authPairesExt == null || authPairesExt.length == 0) {
					authPairesExt = new String[1];
					authPairesExt[0] = authPairs[0];
				} else {
					// 外部ストレージの端末IDを優先
					authPairs[0] = authPairesExt[0];
				}
			}
			
			StringBuffer newText = new StringBuffer();
			for (int i = 0; i < authPairs.length ; i++) {
				newText.append(authPairs[i]).append("\n");
			}
			// 先頭行で見つかった場合も追記する
			if (!find || idx == 0) {
				newText.append(packagePrefix).append(idPass).append("\n");
			}
			SgpUtility.writeData(context, null, false, newText.toString());
			
			newText = new StringBuffer();
			for (int i = 0; i < authPairesExt.length ; i++) {
				newText.append(authPairesExt[i]).append("\n");
			}
			if (!findExt || idxExt == 0) {
				newText.append(packagePrefix).append(idPass).append("\n");
			}
			SgpUtility.writeData(context, null, true, newText.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	static String[] loadAuthPair(Context context) throws Exception
	{
		String[] authPair = null;
		try {
			String packageName = context.getPackageName();
			String packagePrefix = packageName + "=";
			String termId = null;
			boolean find = false;
			int idx = 0;
			String termIdExt = null;
			boolean findExt = false;
			int idxExt = 0;
			
			boolean write = false;
			boolean writeExt = false;
			
			String text = SgpUtility.readData(context, null, false);
			String[] termIds = null;
			if (text != null && text.length() > 0) {
				termIds = text.split("\n");
				if (termIds != null && termIds.length > 0) {
					for (idx = 0; idx < termIds.length ; idx++) {
						if (termIds[idx].indexOf(packagePrefix) == 0) {
							termId = termIds[idx].substring(packagePrefix.length());
							if (termId.trim().length() == 0) {
								termId = null;
							}
							find = true;
							break;
						}
					}
				}
			}

			text = SgpUtility.readData(context,null, true);
			String[] termIdsExt = null;
			if (text != null && text.length() > 0) {
				termIdsExt = text.split("\n");
				if (termIdsExt != null && termIdsExt.length > 0) {
					for (idxExt = 0; idxExt < termIdsExt.length ; idxExt++) {
						if (termIdsExt[idxExt].indexOf(packagePrefix) == 0) {
							termIdExt = termIdsExt[idxExt].substring(packagePrefix.length());
							if (termIdExt.trim().length() == 0) {
								termIdExt = null;
							}
							findExt = true;
							break;
						}
					}
				}
			}

			// 両ファイルの先頭行に書く端末ID
			String commonTermId = null;
			if (termIdsExt != null  && termIdsExt.length > 0) {
				if (isValidId(termIdsExt[0])) {
					commonTermId = termIdsExt[0];
				} else {
					writeExt = true;
				}
			}
			if (termIds != null  && termIds.length > 0) {
				if (!isValidId(termIds[0])) {
					write = true;
				} else if (commonTermId == null) {
					commonTermId = termIds[0];
				}
			}
			if (commonTermId == null) {
				commonTermId = "";
			}
			if (termIdsExt == null || termIdsExt.length == 0) {
				termIdsExt = new String[1];
				termIdsExt[0] = commonTermId;
			} else {
				termIdsExt[0] = commonTermId;
			}
			if (termIds == null || termIds.length == 0) {
				termIds = new String[1];
				termIds[0] = commonTermId;
			} else {
				termIds[0] = commonTermId;
			}
			
			if (termId == null && termIdExt == null) {
				// 認証情報が無い場合は作らない
			} else {
				// When both entries exist but differ, termId is cleared, so the external entry
				// wins and is copied into the internal file.
				if (termId != null && termIdExt != null) {
					if (termId.compareTo(termIdExt) != 0) {
						termId = null;
					}
				}

				if (termId == null) {
					if (termIdExt == null) {
					} else {
						if (find && idx > 0) {
							termIds[idx] = new String(packagePrefix + termIdExt);
						}
						write = true;
						termId = termIdExt;
					}
				} else  if (termIdExt == null) {
					if (findExt && idxExt > 0) {
						termIdsExt[idxExt] = new String(packagePrefix + termId);
					}
					writeExt = true;
				}

				// Because split drops trailing empty strings, "ABC1\t" gives a one-element array
				// {"ABC1"}, while "ABC1\tx" gives {"ABC1", "x"}.
				if (termId.indexOf('\t') < 0) {
					authPair = new String[]{termId, null};
				} else {
					authPair = termId.split("\t");
				}
			}

			if (write) {
				StringBuffer newText = new StringBuffer();
				for (int i = 0; i < termIds.length ; i++) {
					newText.append(termIds[i]).append("\n");
				}
				if ((!find || idx == 0) && termId != null) {
					newText.append(packagePrefix).append(termId).append("\n");
				}
				SgpUtility.writeData(context,null, false, newText.toString());

			}
			if (writeExt) {
				StringBuffer newText = new StringBuffer();
				for (int i = 0; i < termIdsExt.length ; i++) {
					newText.append(termIdsExt[i]).append("\n");
				}
				if ((!findExt || idxExt == 0) && termId != null) {
					newText.append(packagePrefix).append(termId).append("\n");
				}
				SgpUtility.writeData(context,null, true, newText.toString());
			}
		} catch (Exception e) {
			throw e;
		}
		return authPair;
	}

	
	static {
		// Runs when the class is loaded, before any native method can be called;
		// System.loadLibrary maps the name to libSgpUtility.so.
		System.loadLibrary("SgpUtility"); 
	}
}

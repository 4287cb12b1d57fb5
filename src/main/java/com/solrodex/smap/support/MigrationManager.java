/*
 * Moves records of read scenarios, unlocked stills and the common prologue from legacy
 * SmapDatabase tables into LoadDataManager. Each step has its own boolean preference flag, so
 * finished steps are skipped on later runs. checkMigration runs ReadStateMigrator and then the
 * three steps in order. If the scenario or still step left rows behind, it uploads those rows. It
 * signals load completion only when all three flags are set. Dialog buttons reach the
 * package-private proceed, cancel and dialog methods through listener objects that are built with
 * this manager and the activity.
 */
package com.solrodex.smap.support;

import android.app.AlertDialog;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.content.PhotoStillSetApi;
import com.solrodex.smap.content.ScenarioReadEndApi;
import com.solrodex.smap.EndScenarioInfo;
import com.solrodex.smap.StillInfo;
import com.solrodex.smap.loader.LoadDataManager;
import com.solrodex.smap.loader.SmapDatabase;

import java.util.List;

public class MigrationManager {
    static final String TAG = MigrationManager.class.getSimpleName();
    /**
     * Set to the number of rows uploadMigrationData is about to send as read-end requests;
     * sendStillCount holds the same for still requests.
     */
    int sendScenarioCount;
    int sendStillCount;

    public void checkMigration(SmapBaseActivity context) {
        SgpLog.debug(TAG, "checkMigration : start Migration");
        boolean needUploadData = false;
        // Runs on every call, independent of the three flags checked below.
        ReadStateMigrator.migrate(context);
        if(!migrateEndScenario(context)) {
            SgpLog.error(TAG, "Migration: error in migreEndScenario()");
            needUploadData = true;
        }

        if(!migrateGetStill(context)) {
            SgpLog.error(TAG, "Migration: error in migreGetStill()");
            needUploadData = true;
        }

        // This step reports no failure, so it never triggers an upload.
        migrateCommonPrologue(context);
        if(needUploadData) {
            this.uploadMigrationData(context);
        }

        // A failed step leaves its flag unset, so completion is not signalled here and must come
        // through the upload or dialog path.
        if(this.isFinishedMigration()) {
            LoadDataManager.getInstance().onLoadComplete();
            SgpLog.debug(TAG, "Migration: end Migration");
        }

    }

    private void uploadMigrationData(SmapBaseActivity context) {
        SgpLog.info(TAG, "tryUploadData");
        if(!SgpUtility.isNetworkConnected(context)) {
            // Offline: nothing is sent, and every button of this dialog reopens the
            // connection-failure dialog.
            AlertDialogs.showDialog(context, new ConnectionFailListener(this, context), context.getConfig().getString("dialog_msg_need_internet_access"));
        } else {
            RegistDoneListener listener = new RegistDoneListener(this, context);
            LoadCounterListener loadListener = new LoadCounterListener(this, context);
            // Re-read from the tables, so only rows that failed to migrate are still present;
            // successful rows were deleted during migration.
            List<EndScenarioInfo> endScenarioList = SmapDatabase.getInstance().getEndScenarioList();
            List<StillInfo> stillInfoList = SmapDatabase.getInstance().getStillInfoList();
            this.sendScenarioCount = endScenarioList.size();
            this.sendStillCount = stillInfoList.size();

            for(int i = 0; i < endScenarioList.size(); ++i) {
                EndScenarioInfo scenarioInfo = endScenarioList.get(i);
                SgpLog.debug(TAG, "-----end scenario send : " + scenarioInfo.toString());
                ScenarioReadEndApi readEndApi = new ScenarioReadEndApi(context);
                SgpLog.warning(TAG, "to ScenarioReadendApi");
                // Each row gets its own request object, and all responses go to the one shared
                // listener.
                readEndApi.registerScenarioReadEnd("2", scenarioInfo.getAuthCode(), scenarioInfo.getScenarioId(), listener);
            }

            for(int i = 0; i < stillInfoList.size(); ++i) {
                StillInfo stillInfo = stillInfoList.get(i);
                SgpLog.error(TAG, "-----get still info send : " + stillInfo.toString());
                PhotoStillSetApi stillGetApi = new PhotoStillSetApi(context);
                SgpLog.warning(TAG, "to StoryStillGetRegistrationApi");
                // Still requests report to a separate LoadCounterListener rather than the scenario
                // listener.
                stillGetApi.registerPhotoStill("2", stillInfo.getAuthCode(), stillInfo.getPhotoId(), loadListener);
            }
        }

    }

    private boolean isFinishedMigration() {
        SgpLog.warning(TAG, "isFinishedMigra");
        return isMigrated("pref_key_migreted_end_scenario") && isMigrated("pref_key_migreted_get_still") && isMigrated("pref_key_migreted_end_prologue");
    }

    private static void setMigratedFlag(String flgName, boolean val) {
        SgpLog.warning(TAG, "setMigetedFlg prefKey = " + flgName + " flg = " + val);
        GlobalPreferences.getInstance().putBoolPref(flgName, val);
    }

    private static boolean isMigrated(String flgName) {
        SgpLog.warning(TAG, "isMigrated prefKey = " + flgName);
        GlobalPreferences globalPref = GlobalPreferences.getInstance();
        boolean migretedFlg = globalPref.getBoolPref(flgName, false);
        return migretedFlg;
    }

    private static boolean migrateEndScenario(SmapBaseActivity context) {
        SgpLog.warning(TAG, "migreEndScenario");
        boolean result = true;
        if(isMigrated("pref_key_migreted_end_scenario")) {
            return result;
        } else if(!SmapDatabase.getInstance().hasTable("send_scenarios")) {
            setMigratedFlag("pref_key_migreted_end_scenario", true);
            SgpLog.debug(TAG, "migration: migrated end scenario :not found \'send_scenarios\' table");
            return result;
        } else {
            boolean finished = true;
            List<EndScenarioInfo> endScenarioList = SmapDatabase.getInstance().getEndScenarioList();
            SgpLog.warning(TAG, "migration: endScenarioIdList.size() = " + endScenarioList.size());
            // The application's owner id, not each row's auth code, is used to delete rows and in
            // the log lines.
            String strAuthCode = ((SgpApplication)context.getApplication()).getOwnerId();
            LoadDataManager loadDataManager = LoadDataManager.getInstance();

            for(int i = 0; i < endScenarioList.size(); ++i) {
                EndScenarioInfo scenarioInfo = endScenarioList.get(i);
                // A row is deleted only when LoadDataManager accepts it. A refused row stays for
                // the upload and the next run, and the step will not finish.
                if(loadDataManager.markItemRead(scenarioInfo.getScenarioId())) {
                    SmapDatabase.getInstance().deleteEndScenario(strAuthCode, scenarioInfo.getScenarioId());
                    SgpLog.debug(TAG, "migration: put ScenarioReadendflag authCode = " + strAuthCode + ", ScenarioId = " + scenarioInfo.getScenarioId());
                } else {
                    SgpLog.error(TAG, "migration: error put ScenarioReadendflag authCode = " + strAuthCode + ", ScenarioId = " + scenarioInfo.getScenarioId());
                    finished = false;
                }
            }

            // The table is dropped and the flag set only if every row succeeded. Otherwise both
            // remain, so the next checkMigration retries this step.
            if(finished) {
                SmapDatabase.getInstance().dropTable("send_scenarios");
                setMigratedFlag("pref_key_migreted_end_scenario", true);
                SgpLog.debug(TAG, "migration: migrated end scenario : all success");
            } else {
                result = false;
            }

            return result;
        }
    }

    private static boolean migrateGetStill(SmapBaseActivity context) {
        boolean result = true;
        if(isMigrated("pref_key_migreted_get_still")) {
            return result;
        } else {
            // Fetched before the table check, unlike the scenario step.
            String strAuthCode = ((SgpApplication)context.getApplication()).getOwnerId();
            if(!SmapDatabase.getInstance().hasTable("send_stills")) {
                setMigratedFlag("pref_key_migreted_get_still", true);
                SgpLog.debug(TAG, "migration: migrated end scenario :not found \'send_stills\' table");
                return result;
            } else {
                boolean finished = true;
                List<StillInfo> stillGetRegistList = SmapDatabase.getInstance().getStillInfoList();
                SgpLog.debug(TAG, "migration: stillGetRegistList.size() = " + stillGetRegistList.size());
                LoadDataManager loadDataManager = LoadDataManager.getInstance();

                for(int i = 0; i < stillGetRegistList.size(); ++i) {
                    StillInfo stillGetRegistInfo = stillGetRegistList.get(i);
                    // Stills are keyed by photo id; rows are deleted and retried under the same
                    // rules as the scenario step.
                    if(loadDataManager.markDetailByName(stillGetRegistInfo.getPhotoId())) {
                        SmapDatabase.getInstance().deleteStill(strAuthCode, stillGetRegistInfo.getPhotoId());
                        SgpLog.debug(TAG, "migration: put still unlock flag authCode = " + strAuthCode + ", PhotoId = " + stillGetRegistInfo.getPhotoId());
                    } else {
                        SgpLog.error(TAG, "migration: error put still unlock flag authCode = " + strAuthCode + ", PhotoId = " + stillGetRegistInfo.getPhotoId());
                        finished = false;
                    }
                }

                if(finished) {
                    SmapDatabase.getInstance().dropTable("send_stills");
                    setMigratedFlag("pref_key_migreted_get_still", true);
                    SgpLog.debug(TAG, "migration: migrated end scenario : all success");
                } else {
                    result = false;
                }

                return result;
            }
        }
    }

    private static void migrateCommonPrologue(SmapBaseActivity context) {
        if(isMigrated("pref_key_migreted_end_prologue")) {
            return;
        } else if(!SmapDatabase.getInstance().hasTable("send_prologue")) {
            setMigratedFlag("pref_key_migreted_end_prologue", true);
            SgpLog.debug(TAG, "migration: migrated end scenario :not found \'send_prologue\' table");
            return;
        } else {
            List<String> commonPrologueList = SmapDatabase.getInstance().getPrologueList();
            SgpLog.debug(TAG, "migration: commonPrologueList.size() = " + commonPrologueList.size());
            LoadDataManager loadDataManager = LoadDataManager.getInstance();
            String strAuthCode = ((SgpApplication)context.getApplication()).getOwnerId();

            // Only rows equal to the owner id set the common prologue flag, e.g. rows ["A","B"]
            // with owner "B" set it once and ignore "A".
            for(int i = 0; i < commonPrologueList.size(); ++i) {
                String prologueAuthCode = commonPrologueList.get(i);
                if(prologueAuthCode.equals(strAuthCode)) {
                    loadDataManager.setCommonPrologueFlag(1);
                    SgpLog.debug(TAG, "migration: put CommonPrologueFlg authCode = " + strAuthCode);
                }
            }

            // The table is dropped and the flag set whatever the rows held, so this step finishes
            // on its first run.
            SmapDatabase.getInstance().dropTable("send_prologue");
            setMigratedFlag("pref_key_migreted_end_prologue", true);
            SgpLog.debug(TAG, "migration: migrated end scenario : success");
        }
    }

    /** Next step after the uploads or a dialog choice: the data load completes. */
    final void proceed(SmapBaseActivity context) {
        LoadDataManager.getInstance().onLoadComplete();
    }

    /**
     * Nothing is changed here; the choice is left to the cancel dialog.
     */
    final void cancel(SmapBaseActivity context) {
        showCancelDialog(context);
    }

    /** Some rows are still unsent: offer proceed or cancel. */
    final void showConfirmDialog(SmapBaseActivity context) {
        showConnectionFailDialog(context);
    }

    /**
     * Not cancelable, so the user must pick a button: OK goes to ProceedClickListener and Cancel
     * to ResetAndProceedClickListener.
     */
    final void showCancelDialog(SmapBaseActivity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure you want to cancel? Game data will be erased.");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new ProceedClickListener(this, context));
        builder.setNegativeButton(android.R.string.cancel, new ResetAndProceedClickListener(this, context));
        builder.create().show();
    }

    /**
     * Not cancelable: OK goes to ConfirmClickListener and Cancel to CancelClickListener.
     */
    final void showConnectionFailDialog(SmapBaseActivity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Internet connection failed. Game data was not migrated.");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, context));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this, context));
        builder.create().show();
    }

    /**
     * Drops both pending tables and marks their steps done, so their unsent rows are discarded.
     * isFinishedMigration then depends only on the prologue flag, and the prologue table is left
     * alone.
     */
    final void deleteFailedMigrationInfo() {
        SgpLog.warning(TAG, "deleteFaildMigrationInfo");
        SmapDatabase.getInstance().dropTable("send_stills");
        setMigratedFlag("pref_key_migreted_get_still", true);
        SmapDatabase.getInstance().dropTable("send_scenarios");
        setMigratedFlag("pref_key_migreted_end_scenario", true);
    }
}

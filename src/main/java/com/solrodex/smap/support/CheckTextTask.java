/*
 * Checks scenario dialogue off the UI thread and builds a report in the shared owner.text. It
 * starts with the stored first and last name. It then puts the prologue files ahead of the paths
 * the tool collects and loads each file's data. For every id in the file's advList, it substitutes
 * the name keywords, splits the dialogue and flags lines that exceedsLines rejects. After each
 * append it posts message 100 so the handler shows the text so far. onPostExecute posts once more
 * and re-enables the button.
 */
package com.solrodex.smap.support;

import android.os.AsyncTask;

import com.solrodex.smap.scenario.ScenarioPrefs;

import java.io.File;
import java.util.List;
import java.util.Map;

class CheckTextTask extends AsyncTask<Void, Void, Void> {

    final DebugTool.TextChecker owner;

    CheckTextTask(DebugTool.TextChecker owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            owner.text = "Start checkText\n";
            owner.text += "---------------------------\n";
            owner.text += "FirstName : " + ScenarioPrefs.getInstance().getFirstName() + "\n";
            owner.text += "LastName  : " + ScenarioPrefs.getInstance().getLastName() + "\n";
            owner.text += "---------------------------\n";
            owner.handler.sendEmptyMessageDelayed(100, 0);
            String scenarioDir;
            List<String> list = owner.tool.collectScenarioPaths();
            scenarioDir = owner.tool.baseActivity.getFilesDir() + "/prologue/";
            // プロローグのリストを取得
            String[] prologueList = FileStorageUtil.getPrologueIds(owner.tool.baseActivity);

            if (prologueList != null) {
                for (int i = 0; i < prologueList.length; i++) {
                    // Each prologue goes to index 0, so they land reversed ahead of the collected
                    // paths: ids a then b give [b, a, ...]. The list must accept insertion.
                    list.add(0, scenarioDir + prologueList[i]);
                }
            }
            for (String scenarioPath : list) {
                String fileName = new File(scenarioPath).getName();
                owner.text += "===========================" + "\n";
                owner.text += fileName + "\n";
                owner.text += "===========================" + "\n";
                owner.handler.sendEmptyMessageDelayed(100, 0);

                Map<String, Object> scenarioData = owner.loadScenarioData(scenarioPath);

                // A file without advList adds only its header to the report.
                List<String> advList = (List<String>) scenarioData.get("advList");
                if (advList != null) {
                    for (String scenarioId : advList) {
                        String text = "check " + scenarioId;
                        owner.text += text;
                        owner.handler.sendEmptyMessageDelayed(100, 0);

                        String scenarioText = (String) scenarioData.get(scenarioId);

                        // The stored names replace the keywords, so lines are checked with the
                        // names in place.
                        scenarioText = scenarioText.replaceAll("<KEYWORD KEYWORD=\"FIRST_NAME\">",
                                ScenarioPrefs.getInstance().getFirstName());
                        scenarioText = scenarioText.replaceAll("<KEYWORD KEYWORD=\"LAST_NAME\">",
                                ScenarioPrefs.getInstance().getLastName());

                        List<String> scenarioStringList = owner.extractDialogue(scenarioText);

                        boolean isError = false;
                        for (String line : scenarioStringList) {
                            // 4行超え
                            if (owner.exceedsLines(line)) {
                                // ERROR is written once per id, before its first offending line;
                                // every offending line is then listed.
                                if (!isError) {
                                    owner.text += " ERROR. " + "\n";
                                    isError = true;
                                }
                                owner.text += "\n 4行超え:\n" + line + "\n\n";
                                owner.handler.sendEmptyMessageDelayed(100, 0);

                            }
                        }

                        // OK appears only when no line of that id was flagged.
                        if (!isError) {
                            owner.text += " OK. " + "\n";
                            owner.handler.sendEmptyMessageDelayed(100, 0);
                        }
                    }
                }
            }
            owner.text += "===========================" + "\n";
            owner.text += "End checkText" + "\n";
            owner.handler.sendEmptyMessageDelayed(100, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A last message makes sure the final text is shown; the button is enabled again only
        // here.
        owner.handler.sendEmptyMessageDelayed(100, 0);
        if (owner.button != null) {
            owner.button.setEnabled(true);
        }
    }
}

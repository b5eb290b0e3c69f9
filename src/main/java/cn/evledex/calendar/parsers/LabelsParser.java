/*
 * Flattens a labels reply into one list of LabelVar, tagging each label with a calendarType number
 * that records its source array: 1 for sysLabels, 2 for userLabels, 5 for groupLabels, 6 for
 * leaderLabels, 3 for shareLabels and 4 for subscribedLabels. The arrays are appended in that
 * order. Each element is mapped by Gson in the inner LabelVarParser, which then sets its type.
 * Leader labels are also filtered by the groupId values in leaderGroups when that array exists.
 */
package cn.evledex.calendar.parsers;

import cn.evledex.calendar.net.model.response.LabelsResponse;
import cn.evledex.calendar.net.model.response.LabelsResponse.LabelVar;
import cn.evledex.library.parsers.json.AbstractJsonParser;
import cn.evledex.library.parsers.json.GroupJsonParser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelsParser extends AbstractJsonParser<LabelsResponse> {

    private static final String TAG = "LabelsParser";

    @Override
    public LabelsResponse parse(Object object) throws JSONException {
        JSONObject json = (JSONObject) object;
        LabelsResponse response = new LabelsResponse();

        List<LabelVar> labels = new ArrayList<LabelVar>();

        if (json.has("code")) {
            response.code = json.getString("code");
        }
        if (json.has("summary")) {
            response.summary = json.getString("summary");
        }

        if (json.has("var")) {
            if (json.optJSONObject("var") != null) {
                JSONObject jsonVar = json.getJSONObject("var");

                //系统日历
                if (jsonVar.has("sysLabels")) {
                    // Each array gets its own LabelVarParser carrying that array's calendarType,
                    // which GroupJsonParser uses for the array's contents.
                    labels.addAll(new GroupJsonParser<LabelVar>(new LabelVarParser(1)).
                            parse(jsonVar.getJSONArray("sysLabels")));
                }

                //用户日历
                if (jsonVar.has("userLabels")) {
                    labels.addAll(new GroupJsonParser<LabelVar>(new LabelVarParser(2)).
                            parse(jsonVar.getJSONArray("userLabels")));
                }

                //集团日历
                if (jsonVar.has("groupLabels")) {
                    labels.addAll(new GroupJsonParser<LabelVar>(new LabelVarParser(5)).
                            parse(jsonVar.getJSONArray("groupLabels")));
                }

                //同事日程
                List<Integer> leaderGroups = null;
                if (jsonVar.has("leaderGroups")) {
                    // leaderGroups stays null when the key is absent, which means no filtering
                    // later. An empty array instead gives an empty list, and every leader label is
                    // then removed.
                    leaderGroups = new ArrayList<Integer>();
                    JSONArray jsonArray = jsonVar.getJSONArray("leaderGroups");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object jsonObject = jsonArray.get(i);
                        // Each element must be an object with an integer groupId; anything else
                        // throws ClassCastException or JSONException out of parse.
                        int groupId = ((JSONObject) jsonObject).getInt("groupId");
                        leaderGroups.add(groupId);
                    }
                }

                if (jsonVar.has("leaderLabels")) {
                    List<LabelVar> leaderLabelsList = new GroupJsonParser<LabelVar>(new LabelVarParser(6)).
                            parse(jsonVar.getJSONArray("leaderLabels"));

                    if (leaderGroups != null) {
                        // Removing through the iterator avoids ConcurrentModificationException
                        // while pruning, and pruning happens before addAll, so filtered-out leader
                        // labels never reach the combined list.
                        for (Iterator<LabelVar> iterator = leaderLabelsList.iterator(); iterator.hasNext(); ) {
                            LabelVar labelVar = iterator.next();

                            if (!leaderGroups.contains(labelVar.groupId)) {
                                iterator.remove();
                            }
                        }
                    }

                    labels.addAll(leaderLabelsList);
                }


                //共享日历
                if (jsonVar.has("shareLabels")) {
                    labels.addAll(new GroupJsonParser<LabelVar>(new LabelVarParser(3)).
                            parse(jsonVar.getJSONArray("shareLabels")));
                }

                //订阅日历
                if (jsonVar.has("subscribedLabels")) {
                    labels.addAll(new GroupJsonParser<LabelVar>(new LabelVarParser(4)).
                            parse(jsonVar.getJSONArray("subscribedLabels")));
                }
            }
        }

        if (labels != null) {
            // Reached on every normal return, so labels is an empty list rather than null when var
            // or all the arrays are missing.
            response.labels = labels;
        }
        return response;
    }

    private class LabelVarParser extends AbstractJsonParser<LabelVar> {

        private int calendarType;

        public LabelVarParser(int calendarType) {
            this.calendarType = calendarType;
        }

        @Override
        public LabelVar parse(Object object) throws JSONException {
            JSONObject json = (JSONObject) object;
            LabelVar labelVar = new LabelVar();

            Gson gson = new Gson();

            labelVar = gson.fromJson(json.toString(), LabelVar.class);
            // calendarType is set after Gson fills the object, so any calendarType key in the JSON
            // is overwritten by the source array's value.
            labelVar.calendarType = calendarType;

            return labelVar;
        }

    }
}

/*
 * Fetches data for query and hands the result to activity.uiHandler. Action 0 loads an event list
 * and posts a StreamLoader. It uses a basketball scoreboard feed for "nba", fetchCricketScores for
 * "cricket" and fetchEvents for anything else. Any other action loads fetchEncryptedJson and posts
 * a DataRefresher.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataFetchTask implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final String query;

    public DataFetchTask(MainActivity activity, String query, int action) {
        this.action = action;
        this.activity = activity;
        this.query = query;
    }

    @Override public void run() {
        if (action == 0) {
            ArrayList<JSONObject> data = null;
            try {
                data = "nba".equals(query) ? ScoreFeeds.parseEspnEvents(
                        ScoreFeeds.download(
                                "https://site.api.espn.com/apis/site/v2/sports/basketball/nba/scoreboard"),
                        "nba")
                        : "cricket".equals(query) ? ScoreFeeds.fetchCricketScores()
                        : ScoreFeeds.fetchEvents(query);
            } catch (Exception ignored) {
            }
            // Any exception leaves data null, and null is still posted, so the receiver always
            // gets a reply and must handle a failed fetch.
            activity.uiHandler.post(new StreamLoader(activity, query, data, 0));
        } else {
            JSONArray data = null;
            try {
                data = MainActivity.fetchEncryptedJson(12000, 12000, query);
            } catch (Exception ignored) {
            }
            activity.uiHandler.post(new DataRefresher(activity, data, 1));
        }
    }
}

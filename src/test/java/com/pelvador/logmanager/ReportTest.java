/*
 * Checks the report queries that reach Platform.platform.reports when a class is joined and when
 * LogReporter is used directly. report polls the queries added after index from for one beginning
 * "k=<key>&" and splits it into fields; token URL-decodes the token field, Base64-decodes it and
 * parses it as JSON. Each test records the list size first so reports from earlier tests are
 * skipped.
 */
package com.pelvador.logmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;

import com.pelvador.classsdk.Platform;
import com.pelvador.classsdk.VHClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Waits for the stand-in to get a report with key k after the first reports; gives its query fields. */
    private static Map<String, String> report(int from, String k) {
        Map<String, String> fields = new HashMap<>();
        Platform.await(() -> {
            // Only queries from index from onward are scanned, and the first match ends the poll.
            for (String query : Platform.platform.reports.subList(from, Platform.platform.reports.size())) {
                if (!query.startsWith("k=" + k + "&")) continue;
                // Each pair is split at its first '=', so a value keeps any later '=' characters.
                for (String pair : query.split("&")) fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                return true;
            }
            return false;
        });
        return fields;
    }

    /** The token as a server reads it from the query. */
    private static JSONObject token(Map<String, String> report) throws Exception {
        // Undoes the URL encoding first, then the Base64 without line wrapping, before parsing the
        // JSON.
        return new JSONObject(new String(Base64.decode(URLDecoder.decode(report.get("token"), "UTF-8"), Base64.NO_WRAP)));
    }

    @Test
    public void dataReportTellsTheReportUrlOfTheJoinedClass() throws Exception {
        int from = Platform.platform.reports.size();
        Platform.join("1001", "小明");
        Map<String, String> report = report(from, "1");
        assertTrue(report.get("id").startsWith("Android"));
        assertEquals("2", report.get("bu"));
        JSONObject token = token(report);
        // The token carries the join id, class 1001, version 1.1, platform 5 and the device maker
        // followed by its model.
        assertEquals(VHClass.getInstance().getJoinId() + " 1001 1.1 5 " + Build.MANUFACTURER + Build.MODEL,
                token.get("uid") + " " + token.get("p") + " " + token.get("cv") + " " + token.get("pf") + " " + token.get("dt"));
        VHClass.getInstance().leaveClass();
    }

    @Test
    public void logReporterPrefixesKeysByUnitAndMarksDebugReports() throws Exception {
        int from = Platform.platform.reports.size();
        LogReporter reporter = LogReporter.getInstance();
        // The report address is the platform base with "/api/sdk/" replaced by "/report".
        reporter.init(RuntimeEnvironment.getApplication(), Platform.platform.baseUrl().replace("/api/sdk/", "/report"), "V1.1", LogReporter.UNIT_CLASS, "app-1", "user-1");
        // With UNIT_CLASS, key "2001" is sent as "502001", and "2008" below as "502008".
        reporter.onCollection("2001", null);
        // The stored error text shows up as err in the error report's token.
        reporter.setErr("请求超时");
        reporter.onCollection(LogReporter.LOG_ERROR_NET, false, new JSONObject().put("api", "webinar/join"));
        reporter.setDebug(false);
        reporter.onCollection("2008", "session-1", true, null);
        reporter.setDebug(true);

        Map<String, String> init = report(from, "502001");
        // Sent before setDebug(false), this report carries test=1.
        assertEquals("2 test=1", init.get("bu") + " test=" + init.get("test"));
        assertEquals("app-1 user-1 V1.1 5", token(init).get("app_id") + " " + token(init).get("uid") + " " + token(init).get("cv") + " " + token(init).get("pf"));
        // The network error report is looked up under key -1, without the unit prefix.
        JSONObject error = token(report(from, "-1"));
        assertEquals("webinar/join 请求超时", error.get("api") + " " + error.get("err"));
        Map<String, String> userId = report(from, "502008");
        // Sent while debug is off, this report has the session id in s and no test field.
        assertEquals("session-1 null", userId.get("s") + " " + userId.get("test"));
    }
}

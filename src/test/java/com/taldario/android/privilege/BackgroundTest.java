/*
 * Drives two background paths of the app end to end against the backend replacement. The first
 * delivers a boot broadcast by hand and fires the check alarm it schedules. It then creates the
 * service that alarm asks for, finds the per-offer alarm that service sets, and follows the
 * resulting notification through ActivityTran to the view intent it emits. The second hands a
 * search query to a searchable list screen and reads the recent-suggestions provider back. Steps
 * that wait on the app are followed by AppDriver.settle, because its receivers and services answer
 * through the looper and AsyncTasks.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import com.taldario.android.privilege.activity.DetailAct;
import com.taldario.android.privilege.activity.discnt.DiscntList;
import com.taldario.android.privilege.activity.search.CommonRecentSuggestionsProvider;
import com.taldario.backend.Backend;
import com.taldario.framework.service.ActReceiver;
import com.taldario.framework.service.ActivityService;
import com.taldario.framework.service.DDReootBroadcast;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Runs under Robolectric so alarms, notifications, started services and the content resolver are
 * shadowed and can be inspected in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Test
    public void afterABootAPushedOfferArrivesAsANotificationThatOpensItsPage() throws Exception {
        // The handle is kept so the test can seed the pushes table and read a coupon id from the
        // seeded coupons.
        Backend server = AppDriver.server();
        // Reaching home first leaves the app as a first run ends, with 上海 picked, before the boot
        // path runs.
        AppDriver.home();
        // The offer's link points at the first seeded coupon's detail page; the id is parsed as an
        // int further down, so newId must yield a numeric string here.
        Map<String, String> offer = new LinkedHashMap<>(Map.of("id", server.state.newId(), "displaytext", "小肥羊周末五折",
                "ddmapddcoupon", "ddmapddcoupon://detailact?id=" + server.state.rows("coupons").get(0).get("id")));
        server.state.rows("pushes").add(offer); // to be shown at once: no pushtime

        Application app = RuntimeEnvironment.getApplication();
        // Calling onReceive directly stands in for the system delivering the boot broadcast, which
        // must schedule the check alarm.
        new DDReootBroadcast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm returns the earliest pending alarm; the action asserted next
        // confirms it is the check alarm.
        PendingIntent check = alarms.getNextScheduledAlarm().operation;
        assertEquals("ddcoupon.alarm.action", shadowOf(check).getSavedIntent().getAction());
        check.send(); // the alarm goes off
        AppDriver.settle();
        Intent started;
        // Drains the started-services queue until the ActivityService intent turns up; other
        // services are skipped, and an empty queue ends the loop with null, which the next assert
        // rejects.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !ActivityService.class.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull(started);
        // Robolectric records started services but does not run them, so the test builds the
        // service itself; create() runs its onCreate.
        Robolectric.buildService(ActivityService.class, started).create();
        AppDriver.settle();

        PendingIntent offerAlarm = null;
        // Scans every scheduled alarm for one whose saved intent targets ActReceiver; when several
        // match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (ActReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                offerAlarm = a.operation;
        assertNotNull(offerAlarm);
        // The receiver gets the alarm's saved intent directly instead of the PendingIntent being
        // sent, so its work starts at once on the test thread.
        new ActReceiver().onReceive(app, shadowOf(offerAlarm).getSavedIntent()); // the alarm goes off
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification id is the push row's id as an int, which ties each notification to its
        // offer.
        int id = Integer.parseInt(offer.get("id"));
        assertEquals("特价速递", shadowOf(nm).getNotification(id).tickerText.toString());
        // The tap target is read from the notification's content PendingIntent, so the assertions
        // check the intent the app itself built.
        Intent open = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
        assertEquals(ActivityTran.class.getName(), open.getComponent().getClassName());
        AppDriver.launch(ActivityTran.class, open); // the user taps it
        Intent view;
        // Skips started activities until the first VIEW intent; if ActivityTran starts none, the
        // null reached here throws and fails the test.
        while (!Intent.ACTION_VIEW.equals((view = shadowOf(app).getNextStartedActivity()).getAction())) { }
        // ActivityTran passes the stored link on with isfrompush=1 appended.
        assertEquals(offer.get("ddmapddcoupon") + "&isfrompush=1", view.getDataString());
        // Resolving with MATCH_DEFAULT_ONLY checks that the manifest's filter for the custom
        // scheme reaches the detail screen as startActivity would.
        assertEquals(DetailAct.class.getName(),
                app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // Opening the notification must also have cancelled it.
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void aSearchSentToASearchableScreenIsOfferedAgainAsARecentSuggestion() throws Exception {
        AppDriver.server();
        // The extras give DiscntList a title and an array of category entries, enough for it to
        // start.
        Intent open = new Intent().putExtra("title", "美食").putExtra("cates", new String[] {"火锅,火锅"});
        // The system's search box hands the typed words back to the searchable screen as a search.
        Robolectric.buildActivity(DiscntList.class, open).setup()
                .newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "麻辣香锅"));
        // Builds the search_suggest_query URI under the provider's authority, the form the search
        // framework queries.
        Uri suggest = Uri.parse("content://" + CommonRecentSuggestionsProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> offered = new ArrayList<>();
        // An empty selection argument stands for an empty typed query, for which a
        // recent-suggestions provider returns every saved query.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(suggest, null, null, new String[] {""}, null)) {
            while (c.moveToNext()) offered.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        assertTrue(offered.toString(), offered.contains("麻辣香锅"));
    }
}

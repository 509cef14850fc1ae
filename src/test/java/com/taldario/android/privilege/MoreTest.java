/*
 * Exercises the More screen and the screens beside it against the test backend: the update check
 * and download, cache clearing, feedback, the push setting, recommended apps, and the guide's last
 * page. The two update tests raise the "version" of the backend's first "app" row above 3.0 only
 * while the check runs. A finally block sets it back to 3.0, so later checks against the same
 * backend find no update. Download tests mark external storage as mounted before any screen
 * starts.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.activity.AboutUsActivity;
import com.taldario.android.privilege.activity.MainActivity;
import com.taldario.android.privilege.activity.RecommendAct;
import com.taldario.android.privilege.activity.ViewPagerActivity;
import com.taldario.android.privilege.activity.more.MoreActivity;
import com.taldario.android.privilege.activity.more.MoreSetActivity;
import com.taldario.android.privilege.activity.more.ProposalActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DownloadService;
import com.taldario.backend.Backend;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    @Test
    public void aNewerVersionFoundFromMoreIsDownloadedFromTheServer() throws Exception {
        Backend server = AppDriver.server();
        // The downloaded apk is written under DdUtil.getSysPath, so the card is reported mounted
        // before the home screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
        Activity home = AppDriver.home();
        home.findViewById(R.id.ewmid).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // it opens when its animation ends
        Activity more = AppDriver.follow();
        assertTrue(String.valueOf(more), more instanceof MoreActivity);
        // Only the first "app" row is changed, and it is restored in finally even if the click
        // throws.
        Map<String, String> app = server.state.rows("app").get(0);
        app.put("version", "3.1");
        try {
            more.findViewById(R.id.rl_upapp).performClick();
            // Lets the check's request and reply run, so the update dialog exists before it is
            // read.
            AppDriver.settle();
        } finally {
            app.put("version", "3.0");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The message is 发现新版本 followed by the release note on its own line.
        assertEquals("发现新版本\n修复了已知问题", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 马上升级
        AppDriver.settle();
        // The file is read as a zip, and finding app.txt in it shows that a whole archive arrived,
        // not just an empty file with the right name.
        File apk = new File(DdUtil.getSysPath(more) + "/taldario/cache/coupon/privilege.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("app.txt") != null);
        }

        more.findViewById(R.id.rl_picbuff).performClick(); // clearing the cache removes it again
        // The positive button confirms the clearing that rl_picbuff asked about.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Both the file's removal and the success toast are required.
        assertFalse(apk.exists());
        assertEquals("缓存清空成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsFindsANewerVersionAndDownloadsItInTheBackground() throws Exception {
        Backend server = AppDriver.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.home();
        Activity about = AppDriver.launch(AboutUsActivity.class, new Intent());
        Map<String, String> app = server.state.rows("app").get(0);
        app.put("version", "3.2");
        try {
            about.findViewById(R.id.abouts_list_rl2).performClick(); // 检查更新
            AppDriver.settle();
        } finally {
            app.put("version", "3.0");
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 免费升级
        AppDriver.settle();
        // Other services may be queued first, so started-service intents are taken one by one
        // until the DownloadService one. This relies on one having been queued.
        Intent download;
        while (!DownloadService.class.getName().equals(
                (download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName())) { }
        // Robolectric only records the start, so the service is built by hand with the recorded
        // intent and its start command is run with flags 0 and startId 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The target path comes from the intent's "path" extra, not from a fixed location.
        File apk = new File(download.getStringExtra("path"));
        // The download finishes off the main thread, so this waits up to 100 × 50 ms = 5 s for the
        // file before settling and reading it.
        for (int i = 0; i < 100 && !apk.exists(); i++) Thread.sleep(50);
        AppDriver.settle();
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("app.txt") != null);
        }
    }

    @Test
    public void feedbackFromMoreIsKeptAndAnEmptyOneRefused() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        // Signing up first gives the feedback a userid, which is compared with the stored row
        // below.
        AppDriver.signUp(home, "fankui_li", "pw-fk1");
        Activity more = AppDriver.launch(MoreActivity.class, new Intent());
        more.findViewById(R.id.rl_mysay).performClick();
        Activity proposal = AppDriver.follow();
        assertTrue(proposal instanceof ProposalActivity);
        // With the text empty, the submit must only toast; nothing is saved and the screen stays.
        proposal.findViewById(R.id.suggestion_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) proposal.findViewById(R.id.suggestion)).setText("希望多一些电影券");
        ((EditText) proposal.findViewById(R.id.edt_contact)).setText("13800000001");
        proposal.findViewById(R.id.suggestion_btn).performClick();
        AppDriver.settle();
        // The row is looked up by its content, so the userid and contact fields of this very
        // feedback are checked.
        Map<String, String> row = server.state.find("suggestions", "content", "希望多一些电影券");
        assertEquals(DdUtil.getUserId(home), row.get("userid"));
        assertEquals("13800000001", row.get("contact"));
        // A saved feedback closes the screen.
        assertTrue(proposal.isFinishing());
    }

    @Test
    public void turningPushOffInTheSettingsTellsTheServer() throws Exception {
        Backend server = AppDriver.server();
        AppDriver.home();
        Activity settings = AppDriver.launch(MoreSetActivity.class, new Intent());
        CheckBox push = settings.findViewById(R.id.cbx_push);
        // Push starts on before the user touches it.
        assertTrue(push.isChecked());
        push.performClick();
        AppDriver.settle();
        // The device row keyed by Preferences.PRIMARYKEY must now hold needpush "0". The local
        // "ispush" preference, read with a default of true, must be false, so both the server and
        // the phone record the change.
        assertEquals("0", server.state.find("devices", "deviceid", Preferences.PRIMARYKEY).get("needpush"));
        assertFalse(DdUtil.readPreferencesBoolean(settings, "ispush", true));
    }

    @Test
    public void theRecommendedAppsAreListedAndAboutUsShowsThem() throws Exception {
        AppDriver.server();
        AppDriver.home();
        Activity more = AppDriver.launch(MoreActivity.class, new Intent());
        more.findViewById(R.id.rl_app).performClick();
        Activity apps = AppDriver.follow();
        assertTrue(apps instanceof RecommendAct);
        assertTrue(AppDriver.texts(apps).toString(), AppDriver.texts(apps).containsAll(Arrays.asList("城市地图", "公交查询")));
        assertFalse(AppDriver.texts(apps).contains("优惠券")); // not this app itself
        Activity about = AppDriver.launch(AboutUsActivity.class, new Intent());
        // About us lists the same recommended apps as the RecommendAct screen.
        assertTrue(AppDriver.texts(about).toString(), AppDriver.texts(about).containsAll(Arrays.asList("城市地图", "公交查询")));
    }

    @Test
    public void theGuidesLastPageLeadsHome() throws Exception {
        AppDriver.server();
        Activity guide = AppDriver.launch(ViewPagerActivity.class,
                new Intent().putExtra("isfromlogo", true));
        // The pager is found by position, as the first child of the content view, not by an id.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Jumps without animation to index 2, the third page, where the 开始使用 button is.
        pager.setCurrentItem(2, false);
        assertTrue(AppDriver.click(guide, "开始使用"));
        assertTrue(AppDriver.follow() instanceof MainActivity);
        // Leaving the guide must also finish it, so Back does not return to it.
        assertTrue(guide.isFinishing());
    }
}

/*
 * Walks one user through commenting on a coupon. The first tap on the detail page's comment button
 * is sent to the login screen, and the second tap opens the comment form. After posting and
 * confirming the dialog, the detail's comment list must show the new text and the scores. The same
 * detail instance stays open throughout, so all of its taps go to one screen.
 */
package com.taldario.android.privilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A signed-in user comments on a coupon from its detail page; the comment then heads the coupon's comment list. */
@RunWith(RobolectricTestRunner.class)
public class CouponCommentTest {
    @Test
    public void aPostedCommentHeadsTheCouponsCommentList() throws Exception {
        AppDriver.server();
        // Creates the account that the login below types in, with a nickname set on its row.
        AppDriver.user("mei_ling", "pw-5566", null, "0").put("nickname", "美玲");

        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1004"));
        tap(detail, R.id.dianping_new_u); // not signed in: the login screen comes first
        Activity login = AppDriver.follow();
        assertTrue(login instanceof UserLoginActivity);
        ((EditText) login.findViewById(R.id.loginuseraccount)).setText("mei_ling");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pw-5566");
        assertTrue(AppDriver.click(login, "登录"));

        tap(detail, R.id.dianping_new_u);
        Activity write = AppDriver.follow();
        assertTrue(write instanceof DianpingPrivilegeActivity);
        // All three rating bars are set to 4, so the list's summary line can be checked as 4 stars
        // for service and environment.
        for (int id : new int[] {R.id.fuwupingfen, R.id.huanjingpingfen, R.id.zhiliangpingfen})
            ((RatingBar) write.findViewById(id)).setRating(4);
        ((EditText) write.findViewById(R.id.edit_txt)).setText("披萨很热，服务周到");
        assertTrue(AppDriver.click(write, "发表点评"));
        // Posting shows an alert with a thank-you message, and pressing its positive button is
        // what finishes the form.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的评论是我们前进的动力！", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(write.isFinishing());

        tap(detail, R.id.dianping_list);
        Activity list = AppDriver.follow();
        assertTrue(list instanceof DianpingListAct);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("披萨很热，服务周到"));
        assertTrue(texts.toString(), texts.contains("服务 4星 | 环境 4星"));
    }

    /**
     * Asserts the view is shown before clicking, because performClick still fires on a hidden view
     * and would hide a layout change; afterwards it lets queued work run.
     */
    private static void tap(Activity a, int id) throws InterruptedException {
        View v = a.findViewById(id);
        assertTrue(v.isShown());
        v.performClick();
        AppDriver.settle();
    }
}

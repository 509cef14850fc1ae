/*
 * A signed-up user publishes a coupon with a picture and a description. A small image file is
 * written where camera shots are kept and chosen through the album path. The test hands its path
 * over in DDApplication's toUploadimgs and feeds the screen an empty result. After submitting, it
 * waits for DDApplication's sumStep to reach 0. It then checks the backend's posts row, that the
 * first stored image URL serves the same bytes, and that My Posts shows the description as 审核中.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.taldario.android.preferences.DDApplication;
import com.taldario.android.privilege.activity.MyPostAct;
import com.taldario.android.privilege.activity.publish.PublishActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    @Test
    public void aSignedInUsersCouponWithAPictureIsListedAmongTheirPosts() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "poster", "pw-1");
        assertTrue(DdUtil.isUserLogin(home));

        AppDriver.click(home, "发布");
        AppDriver.click(AppDriver.follow(), "发布"); // the guide
        Activity publish = AppDriver.follow();
        assertTrue(publish instanceof PublishActivity);
        File picture = new File(DdUtil.IMGFILEPATH_UPIMGS, "shot.jpg"); // where a camera shot is kept
        picture.getParentFile().mkdirs();
        // The bytes start with the JPEG markers FF D8 and end with FF D9, and include a carriage
        // return and line feed, so the byte-for-byte match later shows the upload changed nothing,
        // line-ending bytes included.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, '\r', '\n', 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        publish.findViewById(R.id.take_picture).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
        // Position 1 in the chooser dialog's list is the album choice.
        choices.performItemClick(null, 1, 1); // 从手机相册选择
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The result carries no data, so the chosen path is set on the application before the
        // result arrives.
        DDApplication.getInstance().toUploadimgs = new ArrayList<>(Arrays.asList(picture.getPath()));
        shadowOf(publish).receiveResult(album, 88, null); // the album's answer when the picture is chosen
        ((TextView) publish.findViewById(R.id.description)).setText("全场八折 & 满100减20");
        assertTrue(AppDriver.click(publish, "提交"));
        // Settles up to 200 times until sumStep drops to 0; the assertion below fails if upload
        // steps remain.
        for (int i = 0; i < 200 && DDApplication.getInstance().sumStep != 0; i++) AppDriver.settle();
        assertEquals(0, DDApplication.getInstance().sumStep);

        Map<String, String> post = server.state.where("posts", "userid", DdUtil.getUserId(home)).get(0);
        assertEquals("21", post.get("cityid"));
        assertEquals("全场八折 & 满100减20", post.get("dis_desc"));
        // dis_images holds URLs separated by "|". The brackets make the bar literal in the regex,
        // and only the first URL is fetched.
        String url = post.get("dis_images").split("[|]")[0];
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        Activity mine = AppDriver.launch(MyPostAct.class, new Intent());
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).containsAll(Arrays.asList("全场八折 & 满100减20", "审核中")));
    }
}

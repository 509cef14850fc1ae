/*
 * Starts a PushServer on the port from R.string.push_port, asks DDService to start the push
 * service and checks that the intent targets PushService. The service is then run from that
 * intent, and the test waits until the device's primary key is connected to the server. A message
 * is pushed, and the notification it produces must show the text before the "|". The finally block
 * stops the service with ACTION_STOP and closes the server, so the connection and port are
 * released even when an assertion fails.
 */
package com.taldario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.AndroidUtil;
import com.taldario.push.server.PushServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The push client, started as the app starts it, against the push server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    @Test
    public void aPushedMessageIsPostedAsANotificationWithItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is created before the service starts, so it is there when the client
        // connects.
        PushServer server = new PushServer(Integer.parseInt(app.getString(R.string.push_port)));
        DDService.StartPushService(app);
        // Robolectric records the started service rather than running it, so the test builds the
        // service itself from the recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());
        ServiceController<PushService> push = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        try {
            String device = AndroidUtil.getPrimaryKey(app);
            // The connection is not driven by the looper, so the test sleeps instead of settling:
            // up to 100 waits of 50 ms, about 5 s.
            for (int i = 0; i < 100 && !server.isConnected(device); i++) Thread.sleep(50);
            assertTrue(server.push(device, "m-t2", "周末五折券上线了|od?oid=1"));

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            // Up to 100 settle rounds run the main looper until the notification is posted.
            for (int i = 0; i < 100 && shown.isEmpty(); i++) {
                AppDriver.settle();
                shown = shadowOf(nm).getAllNotifications();
            }
            assertEquals(1, shown.size());
            // contentView is a RemoteViews; applying it into a throwaway parent inflates it so
            // text_content can be read.
            TextView text = shown.get(0).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text_content);
            assertEquals("周末五折券上线了", text.getText().toString());
        } finally {
            // A second startId, 2, is used for the stop command that follows the first start.
            push.withIntent(new Intent(app, PushService.class).setAction(PushService.ACTION_STOP)).startCommand(0, 2);
            server.close();
        }
    }
}

package com.taldario.android.privilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A code scanned with the coupon scanner opens what the code stands for. */
@RunWith(RobolectricTestRunner.class)
public class CaptureCouponActivityTest {

	@Test
	public void aCouponsCodeOpensThatCouponFromTheScan() throws Exception {
		AppDriver.server();
		CaptureCouponActivity scanner = AppDriver.launch(CaptureCouponActivity.class, new Intent());

		scan(scanner, "【PID：1001】");

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("id"));
		assertEquals("21", next.getStringExtra("cityno"));
		assertEquals("小肥羊(人民广场店)", next.getStringExtra("poiname"));
		assertEquals("1", ((Map<?, ?>) next.getSerializableExtra("tjmap")).get("fromqr"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void textThatIsNoCouponCodeOpensTheExpiredCodePage() throws Exception {
		AppDriver.server();
		AppDriver.home(); // the start makes the tables that opening a coupon writes to
		CaptureCouponActivity scanner = AppDriver.launch(CaptureCouponActivity.class, new Intent());

		scan(AppDriver.launch(CaptureCouponActivity.class, new Intent()), "【PID：1001】"); // a coupon's code first: its pid stays
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		scan(scanner, "hello world");

		assertTrue(scanner.isFinishing());
		android.app.Activity page = AppDriver.follow();
		assertTrue(page instanceof SearchDetailActivity);
		assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains("此二维码已失效"));
		assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains("上海超值套餐")); // recommended like 1001
		assertTrue(AppDriver.click(page, "上海超值套餐"));
		assertEquals("1002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("id"));
	}

	private static void scan(CaptureCouponActivity scanner, String text) throws InterruptedException {
		scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
		AppDriver.settle();
	}
}

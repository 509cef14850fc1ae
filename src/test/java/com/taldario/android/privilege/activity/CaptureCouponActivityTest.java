/*
 * Feeds decoded QR text straight into the coupon scanner and checks where each kind of code leads.
 * A coupon's code opens its detail with the scan marked in a tracking map. Text that is not a code
 * opens an expired-code page with recommendations. Brand, discount, activity and shop codes open
 * their own screens. The last test goes on from the shop's screen to its voucher, the voucher's QR
 * image and the pocket list, then deletes the rows it wrote to the app's local database.
 */
package com.taldario.android.privilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.code.CodePoiList3;
import com.taldario.android.privilege.activity.discnt.DiscntDetail;
import com.taldario.android.privilege.activity.discnt.DiscntInfoList;
import com.taldario.android.privilege.activity.search.SearchDetailActivity;
import com.taldario.android.privilege.service.DBService;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import com.taldario.framework.activity.WebViewActivity;
import java.util.List;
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

		// This uses full-width brackets and colon, while the third test uses the ASCII form, so
		// the scanner accepts both spellings.
		scan(scanner, "【PID：1001】");

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("id"));
		assertEquals("21", next.getStringExtra("cityno"));
		assertEquals("小肥羊(人民广场店)", next.getStringExtra("poiname"));
		// The tracking map travels as a serializable extra, and its fromqr entry is "1" for a
		// detail reached through the scanner.
		assertEquals("1", ((Map<?, ?>) next.getSerializableExtra("tjmap")).get("fromqr"));
		// The scanner closes once it has started the detail.
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void textThatIsNoCouponCodeOpensTheExpiredCodePage() throws Exception {
		AppDriver.server();
		AppDriver.home(); // the start makes the tables that opening a coupon writes to
		CaptureCouponActivity scanner = AppDriver.launch(CaptureCouponActivity.class, new Intent());

		scan(AppDriver.launch(CaptureCouponActivity.class, new Intent()), "【PID：1001】"); // a coupon's code first: its pid stays
		// Drains the intent of that first scan so the follow() below sees the page started by the
		// second scan.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Text with no code marker is not a coupon code, so it ends on the expired-code page
		// instead of a detail.
		scan(scanner, "hello world");

		assertTrue(scanner.isFinishing());
		android.app.Activity page = AppDriver.follow();
		assertTrue(page instanceof SearchDetailActivity);
		// The page's texts are passed as the message so a failure shows everything the page
		// displays.
		assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains("此二维码已失效"));
		assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains("上海超值套餐")); // recommended like 1001
		// Tapping the recommendation must start a detail with its own id, 1002, not the 1001
		// scanned earlier.
		assertTrue(AppDriver.click(page, "上海超值套餐"));
		assertEquals("1002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void codesOfABrandADiscountAnActivityAndAShopOpenTheirScreensAndTheShopsVoucher() throws Exception {
		Backend server = AppDriver.server();
		AppDriver.home(); // in 上海
		// Each row holds the scanned text, the activity class it must open, and a text that page
		// must show; the activity code has no text because its page is a web view, checked through
		// its url extra instead.
		Object[][] kinds = {{"[PID:b1]", DiscntInfoList.class, "上海50元代金券"}, {"[PID:d21]", DiscntDetail.class, "必胜客周三全场八折"},
				{"[PID:a21]", WebViewActivity.class, null}, {"[PID:s1]", CodePoiList3.class, "[小肥羊]上海50元代金券"}};
		// Declared outside the loop so that afterwards page is the screen from the last row, the
		// shop's list, which the voucher step below clicks on.
		Activity page = null;
		for (Object[] kind : kinds) {
			scan(AppDriver.launch(CaptureCouponActivity.class, new Intent()), (String) kind[0]);
			page = AppDriver.follow();
			assertEquals(kind[1], page.getClass());
			if (kind[2] != null) assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).contains(kind[2]));
			else assertTrue(page.getIntent().getStringExtra("url").endsWith("/hot_activity.do?id=a21"));
		}
		((View) page.findViewById(R.id.relative_layout).getParent()).performClick(); // the shop's voucher, above its coupons
		Activity voucher = AppDriver.follow();
		assertTrue(voucher instanceof CodeDetailNew);
		ImageView qr = voucher.findViewById(R.id.tow_code);
		// The QR image appears only after queued work runs, so this waits up to 40 settle rounds
		// for a drawable before asserting.
		for (int i = 0; i < 40 && qr.getDrawable() == null; i++) AppDriver.settle();
		assertTrue(AppDriver.texts(voucher).toString(), AppDriver.texts(voucher).containsAll(List.of("小肥羊10元抵用券", "660000000001")));
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);
		// The voucher went into the pocket, where it sits beside a saved coupon and opens the same screen.
		AppDriver.signUp(voucher, "voucher_scanner", "pw-voucher");
		// Adds a pocket row for coupon 1003 for the user just signed up, directly in the backend's
		// state, so the list has a saved coupon beside the voucher.
		server.state.rows("pockets").add(Map.of("userid", DdUtil.getUserId(voucher), "cid", "1003"));
		PocketPutInAct pocket = AppDriver.launch(PocketPutInAct.class, new Intent());
		assertTrue(AppDriver.texts(pocket).toString(), AppDriver.texts(pocket).containsAll(List.of("小肥羊10元抵用券", "必胜客")));
		ListView rows = pocket.findViewById(R.id.list1);
		// Child views are counted from the top, so skipping the header views reaches the first
		// data row; position and id are passed as 1.
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), 1, 1); // the first row: the voucher heads the list
		assertEquals(CodeDetailNew.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		for (java.util.HashMap<?, ?> row : DBService.getinstance(pocket).getBinByPocket(pocket, false)) // the app's database
			DBService.getinstance(pocket).delBinCache((String) row.get("key")); // outlives this test in this JVM
	}

	/**
	 * Calls the scanner's decode callback with a QR_CODE result holding only the text, with no raw
	 * bytes or points, so no camera is involved, then lets queued work run so the next screen gets
	 * started.
	 */
	private static void scan(CaptureCouponActivity scanner, String text) throws InterruptedException {
		scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
		AppDriver.settle();
	}
}

/*
 * Robolectric tests for merchant profile editing and for users' error reports, run against the
 * Backend test server, whose in-memory rows the tests seed directly and later read. merchant signs
 * a user up and inserts a merchants row tied to that user's id, so the profile screens find a
 * record. choose stands in for the system album: it writes a real PNG to external storage,
 * registers a media provider that answers the path query, and returns the content URI as the
 * activity's result. Tests drive screens by their visible text through AppDriver, then check
 * either the screen's text or the server rows.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.taldario.android.privilege.activity.BusinessInfoActivity;
import com.taldario.android.privilege.activity.PrivilegeDesc;
import com.taldario.android.privilege.activity.PriviliegeMoreActivity;
import com.taldario.android.privilege.activity.ShopAddressActivity;
import com.taldario.android.privilege.activity.ShopLogoEditActivity;
import com.taldario.android.privilege.entity.MerchantInfo;
import com.taldario.android.util.DdUtil;
import com.taldario.backend.Backend;
import com.taldario.framework.image.BigImgActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    /** Signs a new user up and gives them a merchant record, as a merchant's first release leaves it. */
    private static Map<String, String> merchant(Backend server, String user, String name) throws Exception {
        // Sign-up has to come first so that DdUtil.getUserId returns the new user's id for the
        // userid column.
        AppDriver.signUp(AppDriver.home(), user, "pw-" + user);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("merchantid", server.state.newId());
        m.put("userid", DdUtil.getUserId(RuntimeEnvironment.getApplication()));
        m.put("merchantname", name);
        m.put("contactname", "王");
        m.put("contactphone", "13800000001");
        m.put("contactsex", "1");
        m.put("cityno", "21");
        m.put("isfirstrelease", "0");
        // The same map object goes into the server's rows and is returned, so a test can read
        // server-side edits, such as a new merchantname, straight from m.
        server.state.rows("merchants").add(m);
        return m;
    }

    /** Answers the album's request with a new size x size picture, as the gallery and its media store would. */
    private static void choose(Activity a, int size) throws Exception {
        // DATA makes the provider answer with the picture's full path.
        choose(a, size, MediaStore.Images.Media.DATA);
    }

    /** As above, from a store that answers the path query with the one given column: the file's path, or only its name. */
    private static void choose(Activity a, int size, String column) throws Exception {
        // The album request must be the next started activity; it is only used as the request that
        // the result below answers.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The size is part of the name, so 400 gives DCIM/shot400.png and calls with different
        // sizes write different files.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/shot" + size + ".png");
        picture.getParentFile().mkdirs();
        // A new BufferedImage is zero-filled, so the saved picture is all black.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The provider ignores the query's arguments and returns one row with the one requested
        // column: the absolute path for DATA, or only the bare file name for any other column,
        // such as DISPLAY_NAME.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[] {column});
                c.addRow(new Object[] {column.equals(MediaStore.Images.Media.DATA) ? picture.getPath() : picture.getName()});
                return c;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            // The write methods do nothing, and no code here stores data through this provider.
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String where, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String where, String[] args) {
                return 0;
            }
        });
        // Both the provider's query and the stream registered next answer for this one item URI.
        Uri item = Uri.parse("content://media/external/images/1");
        // Opening the URI as a stream yields the picture's bytes, so the image can be read even
        // when the query gives only a name.
        shadowOf(a.getContentResolver()).registerInputStream(item, new FileInputStream(picture));
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(item));
        // settle runs the work queued by the result.
        AppDriver.settle();
    }

    @Test
    public void aMerchantRenamesTheShopAndChangesTheContactFromTheProfile() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> m = merchant(server, "noodle_king", "老王面馆");
        Activity info = AppDriver.launch(BusinessInfoActivity.class, new Intent());
        // The contact line joins the stored contact name with a form of address that depends on
        // contactsex; picking female below changes it.
        assertTrue(AppDriver.texts(info).toString(), AppDriver.texts(info).containsAll(Arrays.asList("老王面馆", "王先生")));

        AppDriver.click(info, "商家名称");
        Activity name = AppDriver.follow();
        ((EditText) name.findViewById(R.id.shop_name_edit)).setText("");
        AppDriver.click(name, "提交");
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.shop_name_edit)).setText("老王牛肉面");
        AppDriver.click(name, "提交");
        assertTrue(name.isFinishing());

        AppDriver.click(info, "联系人");
        Activity contact = AppDriver.follow();
        ((EditText) contact.findViewById(R.id.name_edit)).setText("李");
        ((EditText) contact.findViewById(R.id.num_edit)).setText("13900000002");
        contact.findViewById(R.id.female).performClick();
        AppDriver.click(contact, "提交");
        assertTrue(contact.isFinishing());

        // The info screen is not recreated, so onResume is called by hand and settle then lets its
        // refresh finish before the text is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        AppDriver.settle();
        assertTrue(AppDriver.texts(info).toString(),
                AppDriver.texts(info).containsAll(Arrays.asList("老王牛肉面", "李女士", "13900000002")));
        // m is the server's own row, so this checks that the rename reached the server.
        assertEquals("老王牛肉面", m.get("merchantname"));
    }

    @Test
    public void aMerchantPicksANewLogoFromTheAlbum() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> m = merchant(server, "flower_shop", "阿花花店");
        Activity info = AppDriver.launch(BusinessInfoActivity.class, new Intent());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card
        AppDriver.click(info, "商标");
        // The dialog's album button starts the album request that choose then answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.albumget_btn).performClick();
        choose(info, 400);
        Activity edit = AppDriver.follow();
        assertTrue(edit instanceof ShopLogoEditActivity);
        AppDriver.click(edit, "使用");
        // Saving the logo finishes later than the click, so settle runs up to 100 times until the
        // editor finishes; if it never does, the result code check below fails.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) AppDriver.settle();
        assertEquals(5, shadowOf(edit).getResultCode());
        // logopicdir was not in the seeded row, so the server set it; it is a path relative to
        // server.base, and the served bytes must equal the upload.jpg the app wrote to the camera
        // image folder.
        try (InputStream in = new URL(server.base + m.get("logopicdir")).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(DdUtil.IMGFILEPATH_CAMERA, "upload.jpg").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aLogoAndAShopPhotoComeFromAlbumItemsThatHaveNoFilePath() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> m = merchant(server, "no_path_shop", "无路径小馆");
        Activity info = AppDriver.launch(BusinessInfoActivity.class, new Intent());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.click(info, "商标");
        ShadowDialog.getLatestDialog().findViewById(R.id.albumget_btn).performClick();
        // With DISPLAY_NAME the provider returns only a file name, so reaching the editor shows
        // the image was read without a file path.
        choose(info, 400, MediaStore.Images.Media.DISPLAY_NAME);
        assertTrue(AppDriver.follow() instanceof ShopLogoEditActivity);

        AppDriver.click(info, "门店照片");
        Activity photos = AppDriver.follow();
        ViewGroup tiles = photos.findViewById(R.id.fl_main);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick(); // the add tile
        ShadowDialog.getLatestDialog().findViewById(R.id.albumget_btn).performClick();
        choose(photos, 300, MediaStore.Images.Media.DISPLAY_NAME);
        // Waits up to 50 settles for a second tile to appear next to the add tile.
        for (int i = 0; i < 50 && tiles.getChildCount() < 2; i++) AppDriver.settle();
        assertEquals(1, server.state.where("merchant_pics", "merchantid", m.get("merchantid")).size());
    }

    @Test
    public void oneKeyPublishPutsAReturningMerchantsCouponUnderReviewOnce() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> m = merchant(server, "tea_house", "清风茶楼");
        // The description becomes the text of the post that publishing creates.
        m.put("description", "下午茶八折");
        Map<String, String> shop = new LinkedHashMap<>();
        shop.put("poi_id", server.state.newId());
        shop.put("merchant_id", m.get("merchantid"));
        shop.put("poi_name", "清风茶楼(静安店)");
        shop.put("poi_address", "南京西路1号");
        server.state.rows("pois").add(shop);

        Activity info = AppDriver.launch(BusinessInfoActivity.class, new Intent());
        // The counts shown are one shop and zero photos, from the seeded pois row and the absence
        // of picture rows.
        assertTrue(AppDriver.texts(info).toString(), AppDriver.texts(info).containsAll(Arrays.asList("1家", "0张")));
        // The profile is opened a second time, and the single post found below shows that the
        // second opening did not publish again.
        AppDriver.launch(BusinessInfoActivity.class, new Intent());
        List<Map<String, String>> posts = server.state.where("posts", "userid", m.get("userid"));
        assertEquals(1, posts.size());
        // dis_desc comes from the merchant's description, poi_info from the shop's address, and
        // status is 0.
        assertEquals(Arrays.asList("下午茶八折", "0", "南京西路1号"),
                Arrays.asList(posts.get(0).get("dis_desc"), posts.get(0).get("status"), posts.get(0).get("poi_info")));
    }

    @Test
    public void aMerchantAddsEditsAndDeletesAShop() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> m = merchant(server, "dumpling_shop", "张记饺子");
        Activity info = AppDriver.launch(BusinessInfoActivity.class, new Intent());
        AppDriver.click(info, "门店信息");
        Activity shops = AppDriver.follow();
        assertTrue(AppDriver.texts(shops).toString(), AppDriver.texts(shops).contains("门店数量:0家"));

        shops.findViewById(R.id.add_poi).performClick();
        Activity add = AppDriver.follow();
        ((EditText) add.findViewById(R.id.shop_addr_ed)).setText("漕溪北路8号");
        ((EditText) add.findViewById(R.id.shop_tel_ed)).setText("021-64000000");
        AppDriver.click(add, "提交");
        // With address and phone filled but no name, the submit is refused with a toast.
        assertEquals("请填写门店名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.shop_name_ed)).setText("张记饺子(徐汇店)");
        AppDriver.click(add, "提交");
        assertTrue(add.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shops);
        AppDriver.settle();
        assertTrue(AppDriver.texts(shops).toString(),
                AppDriver.texts(shops).containsAll(Arrays.asList("门店数量:1家", "张记饺子(徐汇店)")));

        ListView list = shops.findViewById(R.id.shop_info_list);
        // A null view is passed, and the item click listener gets position 1 and id 1.
        list.performItemClick(null, 1, 1);
        Activity shop = AppDriver.follow();
        AppDriver.click(shop, "编辑");
        // In this edit dialog the camera button opens the screen for changing the shop's details.
        ShadowDialog.getLatestDialog().findViewById(R.id.cameraget_btn).performClick();
        Activity change = AppDriver.follow();
        ((EditText) change.findViewById(R.id.shop_tel_ed)).setText("021-64000001");
        AppDriver.click(change, "提交");
        // find returns the merchant's poi row; only the one added above exists.
        Map<String, String> row = server.state.find("pois", "merchant_id", m.get("merchantid"));
        assertEquals("021-64000001", row.get("poi_tel"));

        list.performItemClick(null, 1, 1);
        Activity again = AppDriver.follow();
        AppDriver.click(again, "编辑");
        // The album button in the same dialog leads to a confirmation whose positive button
        // deletes the shop.
        ShadowDialog.getLatestDialog().findViewById(R.id.albumget_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(server.state.where("pois", "merchant_id", m.get("merchantid")).isEmpty());
    }

    @Test
    public void aMerchantSetsTheShopsCityAndAddress() throws Exception {
        Backend server = AppDriver.server();
        AppDriver.home();
        Bundle bundle = new Bundle();
        // An empty MerchantInfo is passed in under the key the screen reads; the result comes back
        // under the same keys.
        bundle.putSerializable("merchantInfo", new MerchantInfo());
        Activity where = AppDriver.launch(ShopAddressActivity.class, new Intent().putExtra("bundle", bundle));
        AppDriver.click(where, "上海");
        Activity cities = AppDriver.follow();
        AppDriver.click(cities, "北京");
        // The city list's result is delivered by hand, with a new request intent built from the
        // list's class.
        shadowOf(where).receiveResult(new Intent(where, cities.getClass()), shadowOf(cities).getResultCode(),
                shadowOf(cities).getResultIntent());
        ((EditText) where.findViewById(R.id.address_et)).setText("朝阳路1号");
        ((EditText) where.findViewById(R.id.phone_et)).setText("010-80000000");
        AppDriver.click(where, "确认");
        MerchantInfo chosen = (MerchantInfo) shadowOf(where).getResultIntent().getBundleExtra("bundle")
                .getSerializable("merchantInfo");
        // cityno must equal the id of the row named 北京 in the server's cities table.
        assertEquals(server.state.find("cities", "cityname", "北京").get("id"), chosen.getCityno());
        // The typed address lands in the first entry of the info's poi list.
        assertEquals("朝阳路1号", chosen.getPoiList().get(0).getPoiaddress());
    }

    @Test
    public void aMerchantUploadsAShopPhotoAndDeletesAnother() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> m = merchant(server, "bakery", "麦香面包房");
        Map<String, String> old = new LinkedHashMap<>();
        old.put("picid", server.state.newId());
        old.put("merchantid", m.get("merchantid"));
        old.put("imagename", "old.jpg");
        // The seeded picture row makes the profile show one photo before the upload.
        server.state.rows("merchant_pics").add(old);
        Activity info = AppDriver.launch(BusinessInfoActivity.class, new Intent());
        assertTrue(AppDriver.texts(info).toString(), AppDriver.texts(info).contains("1张"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.click(info, "门店照片");
        Activity photos = AppDriver.follow();
        ViewGroup tiles = photos.findViewById(R.id.fl_main);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick(); // the add tile
        ShadowDialog.getLatestDialog().findViewById(R.id.albumget_btn).performClick();
        choose(photos, 300);
        // Waits up to 50 settles for three tiles: the old photo, the new one and the add tile.
        for (int i = 0; i < 50 && tiles.getChildCount() < 3; i++) AppDriver.settle();
        assertEquals(2, server.state.where("merchant_pics", "merchantid", m.get("merchantid")).size());
        // Tile 1 is the new photo, and clicking it opens the enlarged view.
        tiles.getChildAt(1).performClick();
        Activity big = AppDriver.follow(); // the new photo, enlarged
        assertTrue(big instanceof BigImgActivity);

        photos.findViewById(R.id.g_head_top_img).performClick(); // delete mode
        // Tile 0, the seeded photo, is selected before everything selected is deleted and the
        // dialog is confirmed.
        tiles.getChildAt(0).performClick();
        AppDriver.click(photos, "全部删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        List<Map<String, String>> left = server.state.where("merchant_pics", "merchantid", m.get("merchantid"));
        assertEquals(1, left.size());
        // The check is by reference: the row left must not be the seeded map, so the seeded photo
        // is the one deleted.
        assertTrue(left.get(0) != old);
        // finish is called first so that the result intent holding the photo count can be read.
        photos.finish();
        assertEquals(1, shadowOf(photos).getResultIntent().getIntExtra("photonum", -1));
    }

    @Test
    public void aUserReportsACouponWithAPhoto() throws Exception {
        Backend server = AppDriver.server();
        AppDriver.signUp(AppDriver.home(), "reporter", "pw-r");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity more = AppDriver.launch(PriviliegeMoreActivity.class, new Intent());
        AppDriver.click(more, "报错");
        Activity report = AppDriver.follow();
        AppDriver.click(report, "发布");
        // Publishing with no text shows an alert instead of sending the report.
        assertEquals("请输入点内容吧", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        report.findViewById(R.id.crphoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 从相册选择
        choose(report, 200);
        // Waits up to 50 settles for the photo's close icon to show, which marks the picture as
        // attached.
        for (int i = 0; i < 50 && !report.findViewById(R.id.crphotoclose).isShown(); i++) AppDriver.settle();
        ((EditText) report.findViewById(R.id.content)).setText("券已过期还在展示");
        AppDriver.click(report, "发布");
        assertEquals("提交成功，感谢您的反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Map<String, String> row = server.state.find("coupon_reports", "content", "券已过期还在展示");
        assertEquals(DdUtil.getUserId(report), row.get("userid"));
        // imgpath is a full URL here, not a path relative to server.base, and its bytes must equal
        // the upload.jpg written under IMGPFILEPATH.
        try (InputStream in = new URL(row.get("imgpath")).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(DdUtil.IMGPFILEPATH, "upload.jpg").toPath()), in.readAllBytes());
        }
        ((EditText) report.findViewById(R.id.content)).setText("满100&减20 不能用");
        AppDriver.click(report, "发布");
        assertNotNull(server.state.find("coupon_reports", "content", "满100&减20 不能用")); // whole, as typed
    }

    @Test
    public void aUserReportsAShopsWrongAddressFromTheShopList() throws Exception {
        Backend server = AppDriver.server();
        AppDriver.signUp(AppDriver.home(), "shop_checker", "pw-s");
        // Coupon 1001 already exists in the server's seed data, and its cityid and shopid feed the
        // launch and the check below.
        Map<String, String> coupon = server.state.find("coupons", "id", "1001");
        Activity shops = AppDriver.launch(PrivilegeDesc.class, new Intent().putExtra("type", "2")
                .putExtra("id", coupon.get("id")).putExtra("cityno", coupon.get("cityid")));
        AppDriver.click(shops, "商户信息报错 >");
        ListView errors = ShadowDialog.getLatestDialog().findViewById(R.id.coupou_error_listview);
        errors.performItemClick(null, 0, 0); // 地址错误
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_err_commit).performClick();
        AppDriver.settle();
        Map<String, String> row = server.state.find("error_feedbacks", "feedbackUser", DdUtil.getUserId(shops));
        // Choosing list item 0 is stored as errorType 1, and poiId must be the coupon's shopid.
        assertEquals(Arrays.asList("1", coupon.get("shopid")), Arrays.asList(row.get("errorType"), row.get("poiId")));
    }
}

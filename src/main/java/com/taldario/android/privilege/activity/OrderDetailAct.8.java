package com.taldario.android.privilege.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.taldario.android.privilege.R;
import com.taldario.framework.listener.OnGetBinListener;

public class OrderDetailAct extends CameraActivity {
    private String takeout_username;

    private String takeout_time;
    private String takeout_address;
    private String takeout_tel;

    private String orderType;

    private Bitmap qRBitmap;

    /**
     * Shows qRBitmap in a vertically centred dialog that closes on tapping the image, tapping
     * outside, or back.
     */
    public void popTwoCode(int width, int height) {
        final Dialog twoCodedialog = new Dialog(mthis, R.style.dialog);
        twoCodedialog.setCanceledOnTouchOutside(true);
        twoCodedialog.setCancelable(true);
        View itemView = LayoutInflater.from(mthis)
                .inflate(R.layout.popimage, null);

        WindowManager.LayoutParams localLayoutParams = twoCodedialog.getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        twoCodedialog.onWindowAttributesChanged(localLayoutParams);
        twoCodedialog.setContentView(itemView);
        final Bitmap bitmap = qRBitmap;
        ImageView image = (ImageView) itemView.findViewById(R.id.twocode_img);

        image.setFocusable(true);

        image.setImageBitmap(bitmap);

        ViewGroup.LayoutParams mp = image.getLayoutParams();
        // Each side gets 30 px more than requested, so 200x200 becomes 230x230.
        mp.height = height + 30;
        mp.width = width + 30;
        image.invalidate();
        image.setLayoutParams(mp);

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mthis.isFinishing()) {
                    if (twoCodedialog.isShowing()) {
                        twoCodedialog.dismiss();
                    }
                }

            }
        });

        // Skipping show on a finishing activity avoids attaching a dialog to a window that is
        // going away.
        if (!mthis.isFinishing()) {
            twoCodedialog.show();

        }

        twoCodedialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!mthis.isFinishing()) {
                        if (twoCodedialog.isShowing()) {
                            twoCodedialog.dismiss();

                        }
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog's default back handling
                // still runs.
                return false;
            }
        });
    }

    Dialog dialog;
    /**
     * Bottom-anchored dialog with up to three call buttons, all sharing the listener ol.
     */
    private void showdialog(String[] msg) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mthis).inflate(
                R.layout.iphone_dialog2, null);
        dialog = new Dialog(mthis, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();

        // 窗口的坐标
        localLayoutParams.x = 0;
        localLayoutParams.y = -1000;
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.horizontalMargin = 0;

        // An oversized minimum width makes the layout as wide as the dialog window allows.
        layout.setMinimumWidth(10000);

        Button dialbtn1 = (Button) layout.findViewById(R.id.btn1);
        dialbtn1.setText("拨打电话 " + msg[0]);
        // msg needs at least one entry since msg[0] is read unconditionally. A second and third
        // button appear only for longer arrays, and entries past the third are ignored.
        if (msg.length >= 2) {
            Button dialbtn2 = (Button) layout.findViewById(R.id.btn2);
            dialbtn2.setVisibility(View.VISIBLE);
            dialbtn2.setOnClickListener(ol);
            dialbtn2.setText("拨打电话 " + msg[1]);
        }
        if (msg.length > 2) {
            Button dialbtn3 = (Button) layout.findViewById(R.id.btn3);
            dialbtn3.setVisibility(View.VISIBLE);
            dialbtn3.setOnClickListener(ol);
            dialbtn3.setText("拨打电话 " + msg[2]);
        }

        dialbtn1.setOnClickListener(ol);
        View canceldialbtn = layout.findViewById(R.id.cancel);
        canceldialbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        dialog.onWindowAttributesChanged(localLayoutParams);

        dialog.setContentView(layout);
        dialog.show();
    }

    boolean isTakeOutTicket = false;

    /**
     * True only for order type "4" flagged as a takeout ticket with all four takeout fields
     * present.
     */
    private boolean isTakeoutCoupon() {
        // orderType must be non-null here or this throws. Each takeout field counts as missing
        // when null, empty or the literal text "null".
        return (orderType.equals("4") &&
                isTakeOutTicket &&
                !TextUtils.isEmpty(takeout_username) &&
                !"null".equals(takeout_username) &&
                !TextUtils.isEmpty(takeout_time) &&
                !"null".equals(takeout_time) &&
                !TextUtils.isEmpty(takeout_address) &&
                !"null".equals(takeout_address) &&
                !TextUtils.isEmpty(takeout_tel) &&
                !"null".equals(takeout_tel));
    }

    private class OnGetBinListenerClazz implements OnGetBinListener {

        private String isBuy;
    }
}

/*
 * Stand-in for the UnionPay payment plug-in's payment screen (served by no registry). The app
 * opens it with its own intent action and the order XML in the extra "xml"; billing is not
 * rebuilt, so it records the order and closes at once, leaving UPOMP's answer to the app (unpaid
 * unless a test said otherwise). The manifest declares it for the app's action.
 */
package com.unionpay.upomp.bypay.util;

import android.app.Activity;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UPOMP.setLastOrder(getIntent().getStringExtra("xml"));
        finish();
    }
}

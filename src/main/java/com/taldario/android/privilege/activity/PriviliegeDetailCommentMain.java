/*
 * Activity that only sets the privilege_detail_v1 layout when created.
 */
package com.taldario.android.privilege.activity;

import android.app.Activity;
import android.os.Bundle;

import com.taldario.android.privilege.R;

public class PriviliegeDetailCommentMain extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.privilege_detail_v1);
        
        
    }
}

/*
 * Shows the dishes_act layout and adds no other behavior.
 */
package com.taldario.android.privilege.activity;

import android.os.Bundle;

import com.taldario.android.privilege.R;

public class DishesAct extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dishes_act);
		
	}
}

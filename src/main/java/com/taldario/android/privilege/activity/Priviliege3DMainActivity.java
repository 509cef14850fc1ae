/*
 * Hosts five child activities inside one container view and switches between them with a 3D
 * rotation. Button ids in sResIds map by index to sActivityClasses and sActivityIds. A click on a
 * different button resets all button backgrounds and highlights the clicked one. It then starts
 * the matching child through the LocalActivityManager, adds that child's decor view, and rotates
 * from the previous view to the new one. mPreView and mPreBtnPos keep the outgoing page for the
 * next switch, and the rotation direction depends on whether the new index is lower or higher than
 * the previous one.
 */
package com.taldario.android.privilege.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldario.android.anim.Rotate3d;
import com.taldario.android.privilege.R;

public class Priviliege3DMainActivity extends ActivityGroup implements
		View.OnClickListener {
	/**
	 * Starts at 0, which matches no button, so the first click on any button counts as a switch.
	 */
	private int mCurId = 0;
	private int mPreBtnPos;
	private int mCurBtnPos = 0;
	private View mPreView;
	/**
	 * Index i is launched for button sResIds[i], with sActivityIds[i] as its id in the
	 * LocalActivityManager.
	 */
	private static final Class<?>[] sActivityClasses = {
			PriviliegeNearbyMain.class, PriviliegeCatger_new.class,
			PriviliegeClassifyMain_new.class, UserLoginActivity.class,
			MyFavActivity.class };
	private RelativeLayout mViewContainer;
	/**
	 * Sized from sResIds, which, being static, is set before these instance fields, giving five
	 * slots each.
	 */
	private ImageView[] mBtns = new ImageView[sResIds.length];
	private View[] mCurView = new View[sResIds.length];
	private static final int[] sResIds = { R.id.near_but, R.id.catorge_but,
			R.id.menu_logo, R.id.more_but, R.id.but_pick, };
	private static final String[] sActivityIds = { "PriviliegeNearbyMain",
			"PriviliegeCatger_new", "PriviliegeClassifyMain_new",
			"MyFavActivity", "UserLoginActivity" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_roate);

		setupViews();

	}

	private void setupViews() {
		mViewContainer = (RelativeLayout) findViewById(R.id.container);
		for (int i = 0; i < mBtns.length; i++) {
			mBtns[i] = (ImageView) findViewById(sResIds[i]);
			mBtns[i].setOnClickListener(this);
		}
		// The first child opens at creation without animation, and with the same "isTab" extra and
		// CLEAR_TOP flag used for later switches.
		mCurView[0] = getLocalActivityManager()
				.startActivity(
						sActivityIds[0],
						new Intent(Priviliege3DMainActivity.this,
								sActivityClasses[0]).putExtra("isTab", true)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		mViewContainer.addView(mCurView[0]);
		mPreView = mCurView[0];
		mPreBtnPos = 0;

		hiddenButtom(mCurView[0]);
		chooseBut(sResIds[0]);

	}

	/**
	 * Every child layout must contain R.id.but_v2, or findViewById returns null and setVisibility
	 * throws.
	 */
	public void hiddenButtom(View activity) {
		View layoutb = activity.findViewById(R.id.but_v2);
		layoutb.setVisibility(View.INVISIBLE);
	}

	public void initBut() {
		ImageView but = (ImageView) findViewById(R.id.near_but);
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_near));
		but = (ImageView) findViewById(R.id.catorge_but);
		but
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.but_catorage));
		but = (ImageView) findViewById(R.id.menu_logo);
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_index));
		but = (ImageView) findViewById(R.id.more_but);
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_more));
		but = (ImageView) findViewById(R.id.but_pick);
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.but_pick));
	}

	/**
	 * Applies the "_r" drawable to the one button; ids not listed are ignored, so a prior initBut
	 * call is what clears the old highlight.
	 */
	public void chooseBut(int resid) {
		switch (resid) {
		case R.id.near_but:
			ImageView but = (ImageView) findViewById(resid);
			but
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.but_near_r));
			break;
		case R.id.catorge_but:
			but = (ImageView) findViewById(resid);
			but.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.but_catorage_r));
			break;
		case R.id.menu_logo:
			but = (ImageView) findViewById(resid);
			but.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.but_index_r));
			break;
		case R.id.but_pick:
			but = (ImageView) findViewById(resid);
			but.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.but_pick_r));
			break;
		case R.id.more_but:
			but = (ImageView) findViewById(resid);
			but
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.but_more_r));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int rid = v.getId();
		// A repeated click on the current button does nothing. processViews must run before the
		// rotation, because it sets mCurBtnPos and mCurView[index], which the rotation reads.
		if (mCurId != rid) {
			initBut();
			chooseBut(rid);
			mCurId = rid;
			processViews(rid);
			onRotateAnimation(getCurButtonIndex(rid));
		}
	}

	private void processViews(int rid) {
		mCurBtnPos = getCurButtonIndex(rid);
		// All child activities are removed, including the outgoing one, but its view stays in the
		// container so the rotation can animate it out.
		getLocalActivityManager().removeAllActivities();
		// Only the outgoing view is kept in the container, for the rotation.
		for (View old : mCurView) {
			if (old != null && old != mPreView) {
				mViewContainer.removeView(old);
			}
		}
		mCurView[mCurBtnPos] = getLocalActivityManager()
				.startActivity(
						sActivityIds[mCurBtnPos],
						new Intent(Priviliege3DMainActivity.this,
								sActivityClasses[mCurBtnPos]).putExtra("isTab",
								true).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		hiddenButtom(mCurView[getCurButtonIndex(rid)]);

		// addView throws IllegalStateException if the view already has a parent; that case is
		// caught and ignored.
		try{
			mViewContainer.addView(mCurView[getCurButtonIndex(rid)]);
		}catch(Exception e){}
	}

	/**
	 * An id not in sResIds falls back to index 0.
	 */
	private int getCurButtonIndex(int rid) {
		int curPos = 0;
		for (int i = 0, len = sResIds.length; i < len; i++) {
			if (rid == sResIds[i]) {
				curPos = i;
				break;
			}
		}
		return curPos;
	}

	private class AnimListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {

		}
	}

	public void onRotateAnimation(int index) {
		// Going from index 3 to index 1 rotates right; going from 0 to 2 rotates left.
		if (mPreBtnPos > mCurBtnPos) {
			Rotate3d.rightRotate(mPreView, mCurView[index], 240, 0, 500,
					new AnimListener());
		} else {
			Rotate3d.leftRotate(mPreView, mCurView[index], 240, 0, 500,
					new AnimListener());
		}
		// The new page becomes the outgoing one for the next switch.
		mPreView = mCurView[index];
		mPreBtnPos = mCurBtnPos;
	}
}

package com.taldario.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.taldario.android.privilege.entity.CityConstant;

/**
 * The A to Z bar beside the city list. Touching a letter that has cities scrolls the list to that
 * letter's group and records it in CityConstant (letter, clicked) for the list's letter overlay.
 */
public class CitySiderBar extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView listView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CitySiderBar(Context context) {
		this(context, null);
	}

	public CitySiderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** The group index of a letter in the list, or null when no group has that letter. */
	protected Integer indexOf(String letter) {
		return CityConstant.letter_index.get(letter);
	}

	/** Records the touched group while the finger is down, for the list's letter overlay. */
	protected void setTouched(int index, boolean touching) {
		CityConstant.letter = index;
		CityConstant.clicked = touching;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setTouched(0, false);
			return true;
		}
		int i = (int) (event.getY() / getHeight() * LETTERS.length());
		i = Math.max(0, Math.min(LETTERS.length() - 1, i));
		Integer index = indexOf(String.valueOf(LETTERS.charAt(i)));
		if (index != null && listView != null) {
			setTouched(index, true);
			listView.setSelection(index + listView.getHeaderViewsCount());
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length();
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
		}
	}
}

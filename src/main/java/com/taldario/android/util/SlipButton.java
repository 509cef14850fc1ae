/*
 * An ImageView that draws a two-position slide switch from bitmaps and turns touch gestures into a
 * chosen side. When a touch is released, it also switches MainActivity's pager page and swaps the
 * knob image. The bitmaps are static, so every instance shares them, and each construction decodes
 * them again; init picks the smaller drawables when DdUtil.screenWidth is at most widthdif.
 * onTouch updates NowX, OnSlip and NowChoose and then invalidates, and onDraw reads those fields
 * to place the knob. setCheck sets a one-shot isChecked flag that the next onDraw consumes.
 */
package com.taldario.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.MainActivity;

public class SlipButton extends ImageView implements View.OnTouchListener {
    /**
     * Screen-width threshold: at or below it the _480 drawables are used and every bitmap is drawn
     * 8 pixels lower.
     */
    public static int widthdif = 640;
    /**
     * Settled side of the switch, true meaning the right end; written on release or cancel and by
     * setCheck.
     */
    private boolean NowChoose = false;

    /**
     * True from a touch down until up or cancel; while true, onDraw makes the knob follow the
     * finger.
     */
    private boolean OnSlip = false;

    /**
     * Touch x in view coordinates; onDraw positions the knob from NowX.
     */
    private float DownX, NowX;

    /**
     * Only the left edges are read, as resting knob positions: 0 for off, and background width
     * minus knob width for on.
     */
    private Rect Btn_On, Btn_Off;
    /**
     * Knob width captured in init; it is not updated when onTouch swaps slip_btn for another
     * image.
     */
    int width;
    private boolean isChgLsnOn = false;
    private OnChangedListener ChgLsn;
    public static Bitmap slip_btn;
    public static Bitmap bg_off;
    public static Bitmap bg_on;

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SlipButton(Context context) {
        super(context);

        init();
    }

    /**
     * Example: with a background 200 wide and a knob 60 wide, Btn_Off becomes (140, 0, 200, knob
     * height).
     */
    private void init() {
        if (DdUtil.screenWidth <= widthdif) {
            bg_on = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.title_button_bg_480);
            bg_off = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.title_button_bg_480);
            slip_btn = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.like_push_480);
        } else {

            slip_btn = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.like_push);
            bg_off = BitmapFactory
                    .decodeResource(this.getResources(), R.drawable.index_up_bg);
            bg_on = BitmapFactory
                    .decodeResource(this.getResources(), R.drawable.index_up_bg);
        }
        width = slip_btn.getWidth();

        Btn_On = new Rect(0, 0, width, slip_btn.getHeight());
        Btn_Off = new Rect(bg_off.getWidth() - width, 0, bg_off.getWidth(),
                slip_btn.getHeight());

        setOnTouchListener(this);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;
        // The x set in either branch here is always overwritten below, so these branches only
        // choose which background to draw.
        if (NowX < (bg_on.getWidth() / 2)) {
            x = NowX - (width / 2);

            if (DdUtil.screenWidth <= widthdif) {
                matrix.setTranslate(0, 8);
            }
            canvas.drawBitmap(bg_off, matrix, paint);
        } else {
            x = bg_on.getWidth() - (width / 2);

            if (DdUtil.screenWidth <= widthdif) {
                matrix.setTranslate(0, 8);
            }
            canvas.drawBitmap(bg_on, matrix, paint);
        }

        // While sliding, the knob is centred on the finger; with a background of 200 and a knob of
        // 60, NowX 250 gives 170, which the final clamp lowers to 140.
        if (OnSlip) { // 是否是在滑动状态,
            if (NowX >= bg_on.getWidth())// 是否划出指定范围,不能让滑块跑到外头,必须做这个判断

                x = this.bg_on.getWidth() - (width / 2);
            else if (NowX < 0)
                x = 0;
            else
                x = NowX - (width / 2);
        } else {// 非滑动状态
            // At rest the knob sits at Btn_Off.left when on, or at 0 when off.
            if (NowChoose)// 根据最后的NowChoose的状态绘制滑块
            {

                x = Btn_Off.left;
                canvas.drawBitmap(bg_on, matrix, paint);
            } else {
                x = Btn_On.left;

            }

        }
        // One-shot flag from setCheck: it forces the on position for a single draw and then clears
        // itself, so later draws follow NowChoose.
        if (isChecked) {
            canvas.drawBitmap(bg_on, matrix, paint);
            x = Btn_Off.left;
            isChecked = !isChecked;

        }

        // Final clamp to the range from 0 to background width minus knob width; for example, NowX
        // 10 gives 10 - 30 = -20, which becomes 0.
        if (x < 0)
            x = 0;
        else if (x > bg_on.getWidth() - width)
            x = bg_on.getWidth() - width;

        if (DdUtil.screenWidth <= widthdif) {
            canvas.drawBitmap(slip_btn, x, 8, paint);
        } else {
            canvas.drawBitmap(slip_btn, x, 0, paint);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // False is returned only for a down outside the background, which leaves the state
        // untouched and skips invalidate.
        boolean ischeck = false;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (event.getX() > this.bg_on.getWidth()
                        || event.getY() > this.bg_on.getHeight())
                    return ischeck;
                OnSlip = true; // 是否在滑动状态

                DownX = event.getX();

                NowX = DownX;
                break;

            case MotionEvent.ACTION_MOVE:
                NowX = event.getX();

                break;

            // The side is decided by the release x against half the background width; with a width
            // of 200, a release at 120 turns it on and sets NowX to 200 - 30 = 170.
            case MotionEvent.ACTION_UP:

                OnSlip = false;

                final boolean LastChoose = NowChoose;

                if (event.getX() >= (bg_on.getWidth() / 2)) { // 滑动到终点
                    NowX = this.bg_on.getWidth() - (width / 2);
                    NowChoose = true;
                } else {// 滑动到起点
                    NowX = NowX - (width / 2);
                    NowChoose = false;
                }

                // The listener fires only when the side actually changed.
                if (isChgLsnOn && (LastChoose != NowChoose)) {

                    ChgLsn.OnChanged(NowChoose);
                }

                // Runs on every release, changed or not: it moves the pager to page 1 or 0 and
                // replaces the shared knob image, while width and the rects keep their init
                // values.
                if (NowChoose) {
                    MainActivity.mViewPager.setCurrentItem(1);

                    if (DdUtil.screenWidth <= widthdif) {
                        SlipButton.slip_btn = BitmapFactory.decodeResource(
                                SlipButton.this.getResources(),
                                R.drawable.like_watch_480);
                    } else {
                        SlipButton.slip_btn = BitmapFactory.decodeResource(
                                SlipButton.this.getResources(),
                                R.drawable.like_watch);
                    }

                } else {
                    MainActivity.mViewPager.setCurrentItem(0);
                    if (DdUtil.screenWidth <= widthdif) {
                        SlipButton.slip_btn = BitmapFactory.decodeResource(
                                SlipButton.this.getResources(),
                                R.drawable.like_push_480);
                    } else {
                        SlipButton.slip_btn = BitmapFactory.decodeResource(
                                SlipButton.this.getResources(),
                                R.drawable.like_push);
                    }
                }
                break;
            // Cancel decides from the last NowX instead of the event x, and leaves the pager and
            // knob image alone.
            case MotionEvent.ACTION_CANCEL:
                OnSlip = false;
                final boolean choose = NowChoose;

                if (NowX >= (bg_on.getWidth() / 2)) {
                    NowX = this.bg_on.getWidth() - (width / 2);
                    NowChoose = true;
                } else {
                    NowX = NowX - (width / 2);
                    NowChoose = false;
                }

                if (isChgLsnOn && (choose != NowChoose)) {

                    ChgLsn.OnChanged(NowChoose);
                }

                break;
            default:
                break;
        }
        // Every handled event redraws the view and is consumed.
        invalidate();// 重画控件
        return true;
    }

    /**
     * Once a listener is set, changes from up and cancel are reported to it.
     */
    public void SetOnChangedListener(OnChangedListener l) {
        isChgLsnOn = true;
        ChgLsn = l;

    }

    public interface OnChangedListener {
        public abstract void OnChanged(boolean CheckState);
    }

    private boolean isChecked;

    /**
     * @param isChecked the isChecked to set
     */
    public void setCheck(boolean isChecked) {

        // No invalidate happens here, so the change shows on the next draw; NowChoose is set so
        // that a later release compares against it.
        this.isChecked = isChecked;
        NowChoose = isChecked;
    }

    public interface IoOn {
        public void mthod();
    }

    public interface Ioff {
        public void mthod();
    }
}

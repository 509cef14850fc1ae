package com.taldario.android.anim;

/**
 * One step of an AnimatorPath: a jump (MOVE), a straight line (LINE) or a cubic Bezier curve
 * (CURVE, with two control points) to (mX, mY). PathEvaluator interpolates between them.
 */
public class PathPoint {
	public static final int MOVE = 0;
	public static final int LINE = 1;
	public static final int CURVE = 2;

	public float mX, mY;
	public float mControl0X, mControl0Y;
	public float mControl1X, mControl1Y;
	public int mOperation;

	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint lineTo(float x, float y) {
		return new PathPoint(LINE, x, y);
	}

	public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
		PathPoint p = new PathPoint(CURVE, x, y);
		p.mControl0X = c0X;
		p.mControl0Y = c0Y;
		p.mControl1X = c1X;
		p.mControl1Y = c1Y;
		return p;
	}
}

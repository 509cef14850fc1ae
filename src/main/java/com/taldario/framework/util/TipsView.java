/*
 * A TextView that shows text as a bulleted list. setContent splits the input at newlines into
 * paragraphs and wraps each one to the screen width minus 100 pixels, measured with a Paint sized
 * like the view's text. It then starts each paragraph's first line with a bullet and two spaces.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldario.android.util.DdUtil;

import java.util.ArrayList;

public class TipsView extends TextView {

	public TipsView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		// The size is in sp; the line spacing adds 3 pixels on top of a 1.2 multiplier.
		setTextSize(13.5f);
		setTextColor(0xff666666);
		setLineSpacing(3f, 1.2f);
	}

	private static ArrayList<String> splitToLines(Paint pen, float maxWidth,
			String content) {
		ArrayList<String> ret = new ArrayList<String>();

		int offset = 0;
		int contentLen = content.length();
		float[] measuredWidth = new float[1];
		measuredWidth[0] = 0;

		while (offset < contentLen) {
			// breakText returns how many characters from offset fit within maxWidth; a newline
			// after the first character of that run ends the line early and is skipped.
			int count = pen.breakText(content, offset, contentLen, true,
					maxWidth, measuredWidth);
			String c = content.substring(offset, offset + count);
			int lineBreak = c.indexOf('\n');
			if (lineBreak > 0) {
				ret.add(content.substring(offset, offset + lineBreak));
				offset += lineBreak + 1;
			} else {
				ret.add(content.substring(offset, offset + count));
				offset += count;
			}
		}
		// 末行只有一个右括号时并入上一行
		if (ret.size() > 1) {
			String lastString = ret.get(ret.size() - 1);
			if ("）".equals(lastString)) {
				ret.remove(ret.size() - 1);
				String statement = ret.remove(ret.size() - 1);
				ret.add(statement + lastString);
			}
		}
		return ret;
	}

	public void setContent(String content) {
		final String[] paras = content.split("\n");
		float maxWidth = DdUtil.screenWidth;
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		// The view must already have MarginLayoutParams set before this call, since they are cast
		// and read here.
		ViewGroup.MarginLayoutParams prms = (ViewGroup.MarginLayoutParams) getLayoutParams();
		final float margin = prms.leftMargin + prms.rightMargin;
		maxWidth -= 100f;

		Paint pen = new Paint();
		pen.setTextSize(getTextSize());

		StringBuilder result = new StringBuilder();

		for (int i = 0, c = paras.length; i < c; ++i) {
			// Empty content, or an empty line between two newlines, yields no lines, so nothing is
			// appended for it.
			ArrayList<String> accu = splitToLines(pen, maxWidth, paras[i]);
			for (int p = 0, cc = accu.size(); p < cc; ++p) {
				if (p == 0) {
					result.append('•').append(' ').append(' ')
							.append(accu.get(p));
				} else {
					result.append(accu.get(p));
				}
				// No newline follows the last line of the last paragraph, so the text does not end
				// with an empty line.
				if (i == paras.length - 1 && p == accu.size() - 1) {
					break;
				}
				result.append("\n");
			}
		}
		this.setText(result.toString());
	}

}

/*
 * Lets the user edit share text for one of four platforms, chosen by the "platform" extra ("1" to
 * "4"), with a live "length / limit" counter. Send checks the text and passes it to the posting
 * code for that platform. The "@" button opens GetMyFriendsAct, and its result is turned into
 * @mentions appended to the text. share_content follows the editor through the text watcher.
 * at_friends and org_at_friends travel to and from the picker. The pre_at_friends lists remember
 * which mention text was inserted, so friends who are dropped can be removed on the next pick.
 */
package com.taldario.framework.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.util.MyQuery;

import java.util.ArrayList;

public class ShareToWeiboAct extends BaseActivity

{

	private EditText share_content_ed;

	private TextView content_length_info;

	private String platform = "0";

	private String share_content = "";

	private String at_friends = "";

	private String org_at_friends = "";

	private final static int REQUESTCODE = 1;

	private final static int RESULT_CODE = 2;
	
	/**
	 * 140 by default. onCreate raises it to 240 for platform 3, and to 10000 for platform 4, where
	 * the counter is hidden.
	 */
	private int MAX_CONTENT_LENGTH = 140;
	
	int channel = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_to_weibo);
		
		share_content = getIntent().getStringExtra("share_content");
		platform = getIntent().getStringExtra("platform");
		
		// platform is parsed with Integer.valueOf on each use, so a missing extra throws
		// NumberFormatException here.
		if(Integer.valueOf(platform) == 3)
		{
			MAX_CONTENT_LENGTH = 240;
		}
		else if(Integer.valueOf(platform) == 4)
		{
			aq.id(R.id.content_length_info).invisible();
			MAX_CONTENT_LENGTH = 10000;
		}
		
		DDService.setTitle(mthis, "分享", "发送", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shareWithFnds();
			}
		});
		
		share_content_ed = (EditText) findViewById(R.id.share_content);
		
		if(Integer.valueOf(platform) == 1)
		{
			channel = getIntent().getIntExtra("channel", 0);
			if(channel == 2)
			{
				// Channel 2 fills the editor with ShareToWeiboUtil.spannableString, a text that
				// may carry an image span. The cursor position comes from the intent's own
				// spannable extra.
				SpannableString spannableString = (SpannableString)getIntent().getCharSequenceExtra("sp_share_content");
				share_content_ed.append(ShareToWeiboUtil.spannableString);
				share_content_ed.setSelection(spannableString.toString().length());
				share_content = ToDBC(share_content);
			}
			else if(channel == 1)
			{
				share_content = ToDBC(share_content);
				
				share_content_ed.setText(share_content);
				share_content_ed.requestFocus();
				share_content_ed.setSelection(share_content.length());
			}
			else
			{
				share_content = ToDBC(share_content);
				share_content_ed.setText(share_content);
				share_content_ed.requestFocus();
				share_content_ed.setSelection(share_content.length());
				
			}
		}
		else
		{
			share_content = ToDBC(share_content);
			share_content_ed.setText(share_content);
			share_content_ed.requestFocus();
			share_content_ed.setSelection(share_content.length());
			
		}
		
		
		content_length_info = (TextView) findViewById(R.id.content_length_info);
		// The counter turns red once the length passes the limit. For example, 150 characters on
		// the default platform shows "150 / 140" in red.
		if(share_content != null)
		{
			if(share_content.length() > MAX_CONTENT_LENGTH)
			{
				content_length_info.setTextColor(Color.RED);
			}
			else
			{
				content_length_info.setTextColor(Color.BLACK);
			}
			
			content_length_info.setText((new StringBuilder().append(share_content.length()).append(" / ").append(MAX_CONTENT_LENGTH)).toString());
		}
		else
		{
				
			if(Integer.valueOf(platform) == 1)
			{
				SpannableString spannableString = (SpannableString)getIntent().getCharSequenceExtra("sp_share_content");
				content_length_info.setText((new StringBuilder().append(spannableString.length()).append(" / ").append(MAX_CONTENT_LENGTH)).toString());
			}
			else
			{
				content_length_info.setText("0 / " + MAX_CONTENT_LENGTH);
			}
		}
		((Button) findViewById(R.id.at_friend)).setText("@好友");
		

		// The watcher is added only after the initial text is set, so that fill does not trigger
		// it. This is why the counter is set by hand above.
		share_content_ed = (EditText) findViewById(R.id.share_content);
		share_content_ed.addTextChangedListener(new SCTextWatcher());
	}

	private void shareWithFnds()
	{
		// Blank or whitespace-only text is rejected. Otherwise the text is sent only when
		// CheckNetwork passes and the raw editor length, without ToDBC conversion, is within the
		// limit. The only tip this method gives is for text that is too long.
		final String real_sharecontent = share_content_ed.getText().toString();
		if(real_sharecontent == null || "".equals(real_sharecontent.trim()))
		{
			DdUtil.showTip(mthis, "分享内容不能为空，请输入分享内容！");
			return;
		}
	
		if(DdUtil.CheckNetwork(mthis) && real_sharecontent.length() <= MAX_CONTENT_LENGTH)
			switch(Integer.valueOf(platform))
			{
				case 1:
				{
					channel = getIntent().getIntExtra("channel", 0);
					if(channel == 2)
					{
						// Sina channel 2 also attaches a fixed cached image file, sina_share.jpg,
						// under the external storage directory.
						String filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/taldario/cache/coupon/images/").append("sina_share.jpg").toString();
						PostSinaAsyncTask task = new PostSinaAsyncTask(real_sharecontent, mthis, true, filePath);
						task.execute();
					}
					else
					{
						PostSinaAsyncTask task = new PostSinaAsyncTask(real_sharecontent, mthis, true, null);
						task.execute();
					}
				}
					break;
				case 2:
				{
					PostTencentAsyncTask postTencentAsyncTask=new PostTencentAsyncTask(share_content_ed.getText().toString(), mthis, true);
					postTencentAsyncTask.execute();
					
				}
					break;
				case 3:
				{
					ShareToRenRenUtil.shareToRenren(share_content_ed.getText().toString(), null, mthis);
				}
					break;
				case 4:
				{
					new ShareToKaixin(mthis, share_content_ed.getText().toString(), false, null, false).shareToKaixinWithAt();
				}
					break;
			}
		else
		{
			if(real_sharecontent.length() > MAX_CONTENT_LENGTH)
			{
				DdUtil.showTip(mthis,"分享内容过长，请重新输入！");
			}
			
		}
	}

	/**
	 * Only the at_friend button is handled. The current mention string goes out under a key
	 * specific to the platform, together with the raw selection, so the picker can restore what
	 * was chosen before.
	 */
	public void click(View view)
	{
		final int id = view.getId();
		switch(id)
		{
			case R.id.at_friend:
				aq.id(view).animate(R.anim.changealpha_but);
				Intent intent = new Intent(this,GetMyFriendsAct.class);
				intent.putExtra("platform", platform);
				intent.putExtra("org_at_f", org_at_friends);
				switch(Integer.valueOf(platform))
				{
					case 1:
					{
						intent.putExtra("at_info_result_sina", at_friends);
					}
						break;
					case 2:
					{
						intent.putExtra("at_info_result_tencent", at_friends);
					}
						break;
					case 3:
					{
						intent.putExtra("at_info_result_renren", at_friends);
					}
						break;
					case 4:
					{
						intent.putExtra("at_info_result_kaixin", at_friends);
					}
						break;
				}
			
				startActivityForResult(intent,REQUESTCODE);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		super.onActivityResult(requestCode, responseCode, data);
		// Acts only on results for this request code with result code 2. The platform is read back
		// from the result data, not from the field.
		if(requestCode == REQUESTCODE && responseCode == RESULT_CODE)
		{
			switch(Integer.valueOf(data.getStringExtra("platform")))
			{
				case 1:
				{
					at_friends = data.getStringExtra("at_info_result_sina");
					org_at_friends = data.getStringExtra("choose_friends");
					break;
				}
					
				case 2:
				{
					at_friends = data.getStringExtra("at_info_result_tencent");
					org_at_friends = data.getStringExtra("choose_friends");
					break;
				}
				case 3:
				{
					at_friends = data.getStringExtra("at_info_result_renren");
					org_at_friends = data.getStringExtra("choose_friends");
					break;
				}
				case 4:
				{
					at_friends = data.getStringExtra("at_info_result_kaixin");
					org_at_friends = data.getStringExtra("choose_friends");
					break;
				}
			}
			// Mentions are rebuilt only when the picker result contains ";". Otherwise the editor
			// is reset to share_content after ToDBC.
			if(at_friends != null && at_friends.contains(";"))
			{
				share_content = ToDBC(generateContent(at_friends));
				
				if(Integer.valueOf(platform) == 1)
				{
					if(channel == 2)
					{
						// For Sina channel 2 the text is rebuilt with the image span. The editor
						// is cleared first so append starts from empty text.
						SpannableString sp = getSpannableString(mthis, share_content);
						share_content_ed.setText("");
						share_content_ed.append(sp);
					}
					else
					{
						share_content = ToDBC(share_content);
						share_content_ed.setText(share_content);
					}
				}
				else
				{
					share_content = ToDBC(share_content);
					share_content_ed.setText(share_content);
				}
			}
			else
			{
				share_content = ToDBC(share_content);
				share_content_ed.setText(share_content);
			}
			
		}
	}

	/**
	 * Appends two newlines and one space, and puts the ImageSpan on that last space. For example,
	 * "Hi" becomes "Hi\n\n " with the span over index 4 to 5. Returns null when
	 * ShareToWeiboUtil.mBitmap is null.
	 */
	private SpannableString getSpannableString(Activity mActivity,String content)
	{
		String temp = content + "\n\n";
		SpannableString sp = new SpannableString(temp + " ");
		if(ShareToWeiboUtil.mBitmap != null)
		{
			ImageSpan imageSpan = new ImageSpan(mActivity, ShareToWeiboUtil.mBitmap);
			if(ShareToWeiboUtil.mBitmap != null)
			{
				sp.setSpan(imageSpan, temp.length(), temp.length() + " ".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		else
		{
			sp = null;
		}
		
		return sp;
	}

	ArrayList<String> pre_at_friends = new ArrayList<String>();

	ArrayList<String> pre_at_friends2 = new ArrayList<String>();

	private String generateContent(String at_friends)
	{
		String str = "";
		String tmp[] = at_friends.split(";");
		int i = 0;
		for(i = 0 ; i < pre_at_friends.size() ; i ++)
		{
			
			String c_friends = pre_at_friends.get(i);
			if(!at_friends.contains(c_friends))
			{
				share_content = share_content.replace(pre_at_friends2.get(i), "");
			}
			
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(str);
		pre_at_friends.clear();
		pre_at_friends2.clear();
		for(i = 1 ; i < tmp.length ; i++)
		{
			
			if(share_content.contains("| @" + tmp[i]))
			{
				pre_at_friends.add(tmp[i]);
				pre_at_friends2.add("| @" + tmp[i]);
				continue;
			}
			else if(share_content.contains(" @" + tmp[i]))
			{
				pre_at_friends.add(tmp[i]);
				pre_at_friends2.add(" @" + tmp[i]);
				
				continue;
			}
			
			if(i == 1)
			{
				pre_at_friends.add(tmp[i]);
				sb.append("| @").append(tmp[i]);
				pre_at_friends2.add("| @" + tmp[i]);
			}
			else
			{
				pre_at_friends.add(tmp[i]);
				sb.append(" @").append(tmp[i]);
				pre_at_friends2.add(" @" + tmp[i]);
			}
		}
		return share_content + sb.toString();
	}

	/**
	 * Resets the shared picker state in Constant and sets has_to_act, so the next share screen
	 * starts fresh.
	 */
	@Override
	protected void onDestroy()
	{
		Constant.checked_item.clear();
		Constant.letter = 0;
		Constant.clicked = false;
		ShareToWeiboUtil.has_to_act = true;
		Constant.letter_index.clear();
		super.onDestroy();
		
	}

	private class SCTextWatcher implements TextWatcher
	{

		@Override
		public void afterTextChanged(Editable s)
		{
			// The counter and share_content use the ToDBC-converted text, so full-width characters
			// count the same as their half-width forms.
			String c_string = ToDBC(s.toString());
			if(c_string != null && c_string.length() > MAX_CONTENT_LENGTH )
			{
				content_length_info.setTextColor(Color.RED);
			}
			else
			{
				content_length_info.setTextColor(Color.BLACK);
			}
			share_content = c_string;
			content_length_info.setText((new StringBuilder().append(share_content.length()).append(" / ").append(MAX_CONTENT_LENGTH)).toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
		}
	}

	// Converts full-width characters (and the ideographic space) to their half-width forms.
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 (12288), the ideographic space, becomes an ASCII space. Null input throws
			// NullPointerException at toCharArray.
			if (c[i] == 12288) {

				c[i] = (char) 32;

				continue;

			}if (c[i] > 65280 && c[i] < 65375)

				c[i] = (char) (c[i] - 65248);

			}

		return new String(c);

		}

}

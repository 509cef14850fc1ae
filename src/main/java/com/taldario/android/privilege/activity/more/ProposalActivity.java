/*
 * A feedback form. Pressing submit checks the suggestion text, then sends it with the contact text
 * and user id, and hands the response to DdUtil.dealSubRs. The clear icon is visible only while
 * the contact field has focus. A shared click handler clears the contact field or opens the call
 * prompt.
 */
package com.taldario.android.privilege.activity.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.privilege.service.DDService;
import com.taldario.android.util.DdUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.listener.OnGetBinListener;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProposalActivity extends BaseActivity {
    /**
     * Both injected views route taps to click below.
     */
    @ViewInject(click = "click", id = R.id.call)
    View mCallView;
    @ViewInject(click = "click", id = R.id.delete_all_iv)
    View mDeleteAllView;
    @ViewInject(id = R.id.edt_contact)
    EditText edt_contact;
    private EditText suggestion;
    private Button suggestion_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.woyouyijian);
        DDService.setTitle(mthis, "我有意见", null, null);
        // Called right after the layout is set.
        DdUtil.keyboardOff(mthis);
        suggestion = (EditText) this.findViewById(R.id.suggestion);
        suggestion_btn = (Button) this.findViewById(R.id.suggestion_btn);
        suggestion_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is refused with a tip and nothing is sent.
                if (suggestion.getText().toString() != null && suggestion.getText().toString().trim().length() == 0) {
                    DdUtil.showTip(mthis, "请输入内容");
                } else if (suggestion.getText().length() > 50) {
                    DdUtil.showTip(mthis, "您输入了" + suggestion.getText().length() + "个字，留言内容不要超过50个字哦。。。");
                } else {
                    String id = DdUtil.getUserId(mthis);
                    // The suggestion and contact are encoded into the query, and the
                    // user id is included.
                    String url = DdUtil.getUrl(mthis, R.string.coupon_suggest_create) + "?content=" + Uri.encode(suggestion.getText().toString()) + "&userid=" + id + "&contact="
                            + Uri.encode(edt_contact.getText().toString());
                    // Unlike the cancel calls in this package, this request uses the system
                    // loading indicator; errors and progress are ignored.
                    DdUtil.getBin(mthis, url, DdUtil.LoadingType.SYSTEMLOADING, new OnGetBinListener() {

                        @Override
                        public void onGetFinish(CommonProtoBufResult.rs bin, byte[] bt) {
                            DdUtil.dealSubRs(mthis, bin);
                        }

                        @Override
                        public void onGetBinError(String msg) {

                        }

                        @Override
                        public void onGet(int size) {

                        }
                    });

                }
            }
        });
        // The clear icon appears when the contact field gains focus and goes away when it loses
        // focus.
        edt_contact.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mDeleteAllView.setVisibility(View.VISIBLE);
                } else {
                    mDeleteAllView.setVisibility(View.GONE);
                }

            }
        });

    }

    public void click(View v) {
        switch (v.getId()) {
        case R.id.delete_all_iv:
            // Only the contact field is cleared; the suggestion text is kept.
            edt_contact.setText(null);
            break;
        case R.id.call:
            DdUtil.callAlert(mthis);
            break;
        default:
            break;
        }
    }
}

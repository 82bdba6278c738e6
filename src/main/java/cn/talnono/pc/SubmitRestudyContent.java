/*
 * Parses a restudy entry's remark string into labelled fields and fills the detail views, then
 * adds the apply time, audit state and advice. The remark must split on "<br>" into exactly 5
 * parts, and its fourth part must split on "，" into exactly 4 subfields. If either count differs,
 * a confirm dialog "未知的数据格式" appears whose button finishes the activity. The views not filled by
 * then keep their layout text.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.domain.RestudyCourse;
import cn.talnono.main.BaseActivity;
import cn.talnono.view.BaseDialog;

public class SubmitRestudyContent extends BaseActivity
{
    private RestudyCourse restudyCourse;
    private TextView nameView;
    private TextView telView;
    private TextView idNumberView;
    private TextView lastTimeView;
    private TextView addressView;
    private TextView accountView;
    private TextView pwdView;
    private TextView nextTimeView;
    private TextView applyTimeView;
    private TextView auditView;
    private TextView adviseView;
    private String remark;
    private String[] remarkParts;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_restudy_content);
        initViews();
    }

    private void initViews()
    {
        // Requires the "restudycourse" extra with a non-null remark; otherwise the next steps
        // throw NullPointerException.
        restudyCourse = (RestudyCourse) getIntent().getSerializableExtra("restudycourse");
        remark = restudyCourse.getRemark();
        nameView = (TextView) findViewById(R.id.act_submit_restudy_content_name);
        telView = (TextView) findViewById(R.id.act_submit_restudy_content_tel);
        idNumberView = (TextView) findViewById(R.id.act_submit_restudy_content_idnumber);
        lastTimeView = (TextView) findViewById(R.id.act_submit_restudy_content_lasttime);
        addressView = (TextView) findViewById(R.id.act_submit_restudy_content_adress);
        accountView = (TextView) findViewById(R.id.act_submit_restudy_content_account);
        pwdView = (TextView) findViewById(R.id.act_submit_restudy_content_pwd);
        nextTimeView = (TextView) findViewById(R.id.act_submit_restudy_content_nexttime);
        applyTimeView = (TextView) findViewById(R.id.act_submit_restudy_content_applytime);
        auditView = (TextView) findViewById(R.id.act_submit_restudy_content_audit);
        adviseView = (TextView) findViewById(R.id.act_submit_restudy_content_advise);


        remarkParts = remark.split("<br>");
        if(remarkParts.length != 5)
        {
            showConfirmDialog("未知的数据格式", new BaseDialog.ButtonCallback()
            {
                @Override
                public void onButtonClick(int arg, View v)
                {
                    finish();
                }
            });
            return;
        }
        // Each part is "label：value" with a full-width colon. "label：value" splits into 2 pieces,
        // and the value is shown. "label：" gives 1 piece because split drops trailing empty
        // strings, so "未填写" is shown. A value containing another "：" gives 3 pieces and also shows
        // "未填写".
        if(remarkParts[0].split("：").length == 2)
        {
            nameView.setText(remarkParts[0].split("：")[1]);
        }
        else
        {
            nameView.setText("未填写");
        }
        if(remarkParts[1].split("：").length == 2)
        {
            idNumberView.setText(remarkParts[1].split("：")[1]);
        }
        else
        {
            idNumberView.setText("未填写");
        }
        if(remarkParts[2].split("：").length == 2)
        {
            telView.setText(remarkParts[2].split("：")[1]);
        }
        else
        {
            telView.setText("未填写");
        }
        // The fifth part is filled before the fourth, so it is already set even if the fourth part
        // then fails its subfield count.
        if(remarkParts[4].split("：").length == 2)
        {
            nextTimeView.setText(remarkParts[4].split("：")[1]);
        }
        else
        {
            nextTimeView.setText("未填写");
        }


        // The fourth part holds four subfields joined by the full-width comma "，", each in the
        // same "label：value" form.
        String[] temp = remarkParts[3].split("，");
        if(temp.length != 4)
        {
            showConfirmDialog("未知的数据格式", new BaseDialog.ButtonCallback()
            {
                @Override
                public void onButtonClick(int arg, View v)
                {
                    finish();
                }
            });
            return;
        }
        if(temp[0].split("：").length == 2)
        {
            lastTimeView.setText(temp[0].split("：")[1]);
        }
        else
        {
            lastTimeView.setText("未填写");
        }
        if(temp[1].split("：").length == 2)
        {
            // A "0" address shows "未填写"; the remaining fields are still filled in.
            if(temp[1].split("：")[1].equals("0"))
            {
                addressView.setText("未填写");
            }
            else
            {
                addressView.setText(temp[1].split("：")[1]);
            }
        }
        else
        {
            addressView.setText("未填写");
        }
        if(temp[2].split("：").length == 2)
        {
            accountView.setText(temp[2].split("：")[1]);
        }
        else
        {
            accountView.setText("未填写");
        }
        if(temp[3].split("：").length == 2)
        {
            pwdView.setText(temp[3].split("：")[1]);
        }
        else
        {
            pwdView.setText("未填写");
        }
        // The apply time and audit state are set only after every remark check has passed.
        applyTimeView.setText(restudyCourse.getAddtime());
        auditView.setText(restudyCourse.getCurstate());
        // The whole advice row is hidden when there is no advice text.
        if(TextUtils.isEmpty(restudyCourse.getAdvise()))
        {
            findViewById(R.id.act_submit_restudy_content_adviselayout).setVisibility(View.GONE);
        }
        else
        {
            adviseView.setText(restudyCourse.getAdvise());
        }
    }
}

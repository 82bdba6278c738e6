/*
 * Shows the signed-in user's avatar and nickname with one course's VIP state and an open or renew
 * button. Arguments may carry the course and its VIP data as JSON strings, which readArguments
 * decodes with Gson. bindData later swaps in another course and its data and redraws the title,
 * status text, member badge and button. It writes to views that initViews assigns, so it works
 * only once onCreateView has run.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import app.util.DebouncedClickListener;
import app.util.TryLoginDialog;

//vip 页面中切换课程的fragment
public class VipChangeCourseFragment extends BaseFragmentNew {

    public VipCentreActivity activity;

    //头像
    public CircleNetworkImage headImage;
    //昵称
    public TextView nameText;
    //vip过期时间
    public TextView stateText;
    //课程名称
    public TextView courseNameText;
    //开通课程按钮
    public TextView openButton;

    public ImageView memberTypeImage;
    //课程
    public HomeSelectCourse.CourseListBean course;
    //该课程对应的数据
    public VipCentreAllData vipData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_change_course, null);
        activity = (VipCentreActivity) getActivity();
        // Without arguments, course and vipData keep their current values (null at first).
        if (getArguments() != null) {
            readArguments(getArguments());
        }
        initViews(view);
        return view;
    }

    //接受参数
    public final void readArguments(Bundle arguments) {
        // A missing key gives a null string, and Gson returns null for null input, so course or
        // vipData can be null after this.
        course = new Gson().fromJson(arguments.getString("course"), HomeSelectCourse.CourseListBean.class);
        vipData = new Gson().fromJson(arguments.getString("vipCentreAllData"), VipCentreAllData.class);
    }

    public final void initViews(View view) {
        headImage = view.findViewById(R.id.head_portrait_cnwi);
        nameText = view.findViewById(R.id.id_tv_name);
        stateText = view.findViewById(R.id.id_tv_state);
        courseNameText = view.findViewById(R.id.id_tv_course_name);
        memberTypeImage = view.findViewById(R.id.Member_type);
        openButton = view.findViewById(R.id.id_tv_open);
        //开通按钮
        openButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // When App.isDebugBuild is false, the tap opens the activity's pay dialog; when it
                // is true, the try-login dialog appears instead.
                if (!App.isDebugBuild) {
                    activity.showPayDialog();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });
        // The icon URL and nickname come from the account returned by App.loadAccount; the image
        // is fetched through App.imageLoader.
        headImage.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
        nameText.setText(App.loadAccount(context).getNickname());
    }

    //绑定课程，并改变界面内容
    public void bindData(HomeSelectCourse.CourseListBean course, VipCentreAllData vipData) {
        this.course = course;
        this.vipData = vipData;

        // The title is set even when vipData is null; the button, status text and badge then keep
        // whatever state they had.
        courseNameText.setText(course.getTitle());
        //vip过期时间
        if (vipData != null) {

            //当且仅当有学习区域和学习模块时才显示立即开通
            if (vipData.getList() != null && vipData.getList().size() != 0
                    && vipData.getModuleList() != null && vipData.getModuleList().size() != 0) {
                // The button is visible only when both list and moduleList are non-null and
                // non-empty. Otherwise it is INVISIBLE, which hides it but keeps its space in the
                // layout.
                openButton.setVisibility(android.view.View.VISIBLE);
            } else {
                openButton.setVisibility(android.view.View.INVISIBLE);
            }

            //会员
            if (vipData.getIsBuy() != null && vipData.getIsBuy().equals("1")) {
                //截止日期
                stateText.setVisibility(android.view.View.VISIBLE);
                //去掉右侧图标
                stateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                //到期时间
                stateText.setText("会员至：" + vipData.getEndTime() + "到期");
                openButton.setText("立即续费");
                memberTypeImage.setBackground(context.getResources().getDrawable(R.mipmap.vip_member_user));
            //过期会员
            } else if (vipData.getIsBuy() != null && vipData.getIsBuy().equals("-1")) {
                // An expired member ("-1") also gets the renew label and the member badge. Unlike
                // "1", the status text's compound drawables are left in place.
                stateText.setVisibility(android.view.View.VISIBLE);
                stateText.setText(vipData.getEndTime() + "已过期");
                openButton.setText("立即续费");
                memberTypeImage.setBackground(context.getResources().getDrawable(R.mipmap.vip_member_user));
            //非vip
            } else if (vipData.getIsBuy() != null && vipData.getIsBuy().equals("2")) {
                // isBuy "2" and any other value, null included, get the same result: empty status
                // text, the open label and the normal-user badge. stateText's visibility is left
                // unchanged in both cases.
                stateText.setText("");
                openButton.setText("立即开通");
                memberTypeImage.setBackground(context.getResources().getDrawable(R.mipmap.vip_normal_user));
            //非vip
            } else {

                stateText.setText("");
                openButton.setText("立即开通");
                memberTypeImage.setBackground(context.getResources().getDrawable(R.mipmap.vip_normal_user));
            }
        }
    }
}

/*
 * Shows a pre-exam escort purchase page: a checkable list of subjects, an agreement radio button
 * that gates the confirm button, and a live countdown to the next local midnight. Tapping a row
 * flips both its CheckBox and its PreexamEscort model, then refreshPurchaseState checks whether
 * every row is checked; if so, the page replaces itself in the host activity's container with
 * GeneralPracticeFragment and restyles the tab header. Opening the agreement screen and getting
 * result code 1 back ticks the radio button, which goToConfirm requires before opening
 * ConfirmationOrdersActivity. The countdown timer is created on view setup or resume and is
 * cancelled and cleared on stop and destroy.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import app.adapter.PreexamEscortAdapter;
import app.ui.CustomToast;
import app.util.TimeUtil;

import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.PreexamEscort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.prisavan.activities.AgreementActivity;

public class SingleFamilyFragment extends BaseFragmentNew implements View.OnClickListener, AdapterView.OnItemClickListener {

    public View rootView;

    public RadioButton practiceRadio;
    public TextView hourView, minuteView, secondView;
    public CountDownTimer countDownTimer;
    public TextView agreementView;
    public TextView confirmView;
    public Intent intent;
    public ListView escortListView;
    public List<PreexamEscort> escortList;
    public PreexamEscortAdapter escortAdapter;
    public View lineForBuyPre1, lineForBuyPre2;// 考前陪练切换下划线
    public TextView generalPracticeTv, singleFamilyTv;
    public GeneralPracticeFragment generalPracticeFragment;
    /**
     * Assigned from the host activity in onCreateView; refreshPurchaseState uses it to swap the
     * fragment in the activity's container.
     */
    public FragmentManager fragmentManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent; initViews then reads widgets from it and also
        // from the host activity.
        rootView = inflater.inflate(R.layout.com_single_family_fragment_layout, null, false);
        initViews(rootView);
        fragmentManager = getActivity().getSupportFragmentManager();
        return rootView;
    }

    /**
     * 初始化视图
     */
    public void initViews(View view) {
        practiceRadio = (RadioButton) view.findViewById(R.id.single_practice_rb);// 考前陪练规则阅读
        hourView = (TextView) view.findViewById(R.id.single_family_hour);//时
        minuteView = (TextView) view.findViewById(R.id.single_family_minute);//分
        secondView = (TextView) view.findViewById(R.id.single_family_second);//秒
        agreementView = (TextView) view.findViewById(R.id.single_family_agreement);//查看协议
        agreementView.setOnClickListener(this);
        confirmView = (TextView) view.findViewById(R.id.single_family_confirm);//确认购买
        // The two underlines and two tab titles live in the host activity's layout, not in
        // rootView, so this fragment can restyle the activity's tab header.
        lineForBuyPre1 = getActivity().findViewById(R.id.lineforbuypre1);
        lineForBuyPre2 = getActivity().findViewById(R.id.lineforbuypre2);
        generalPracticeTv = (TextView) getActivity().findViewById(R.id.general_practice_tv);
        singleFamilyTv = (TextView) getActivity().findViewById(R.id.single_family_tv);
        confirmView.setOnClickListener(this);
        escortListView = (ListView) view.findViewById(R.id.buy_course_lv);
        // The list is built only once per instance, so later initViews calls from onResume keep
        // the user's check states.
        if (escortList == null) {
            initEscortData();
        }
        // The callback is an empty anonymous implementation with no overridden methods.
        escortAdapter = new PreexamEscortAdapter(getActivity(), escortList, new PreexamEscortAdapter.PreexamEscortCallback() {
        });
        escortListView.setAdapter(escortAdapter);
        escortListView.setOnItemClickListener(this);
        // Creates and starts a timer only when none exists yet.
        startCountDown();
    }

    /**
     * 初始化考前陪练列表数据
     */
    public void initEscortData() {
        escortList = new ArrayList<PreexamEscort>();
        // Builds three placeholder subjects at price 100, with only the first pre-checked.
        for (int i = 0; i < 3; i++) {
            PreexamEscort escort = new PreexamEscort();
            escort.setSubjectName("科目名称科目名称科目名称科目名称科目名称科目名称科目名称科目名称");
            escort.setPrice(100);
            if (i == 0) {
                escort.setCheck(true);
            } else {
                escort.setCheck(false);
            }
            escortList.add(escort);
        }
    }

    /**
     * 所有科目都选中时切换到GeneralPracticeFragment
     */
    public void refreshPurchaseState() {
        // A single unchecked item is enough to keep the current page; with the default data, this
        // means the user must check the second and third rows.
        boolean allChecked = true;
        for (PreexamEscort escort : escortList) {
            if (!escort.isCheck()) {
                allChecked = false;
            }
        }
        // When every row is checked, the underline moves from the first to the second tab, the
        // title colours swap, and the container content is replaced.
        if (allChecked) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            generalPracticeFragment = new GeneralPracticeFragment();
            lineForBuyPre1.setVisibility(View.GONE);
            generalPracticeTv.setTextColor(getResources().getColor(R.color.gf8a92f));
            singleFamilyTv.setTextColor(getResources().getColor(R.color.g333333));
            lineForBuyPre2.setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.buy_preexa_escort_fl, generalPracticeFragment);
            fragmentTransaction.commit();
        }
    }


    /**
     * 前往确认页面
     */
    public void goToConfirm() {
        // The radio button is set either by the user or by onActivityResult after the agreement
        // screen returns result code 1.
        if (practiceRadio.isChecked()) {
            //跳转到确认页面
            intent = new Intent(getActivity(), ConfirmationOrdersActivity.class);
            startActivity(intent);
        } else {
            CustomToast.makeToast(getActivity(), "请先阅读《考前押密协议》", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.single_family_confirm:
                goToConfirm();//前往确认页面
                break;
            case R.id.single_family_agreement:
                intent = new Intent(getActivity(), AgreementActivity.class);
                // Request code 0 is the value onActivityResult matches to mark the agreement as
                // read.
                startActivityForResult(intent, 0);
                break;
        }
    }

    //计算时分秒并开始倒计时
    public void startCountDown() {
        //计算当前时间到今天凌晨12点的延时
        long currentTime = System.currentTimeMillis();//当前时间
        // Milliseconds since local midnight: UTC time plus the zone's current offset, modulo one day
        // (86,400,000 ms). The offset at the current instant includes daylight saving.
        long delayTime = (currentTime + TimeZone.getDefault().getOffset(currentTime)) % (1000 * 60 * 60 * 24);//获取当天凌晨到现在的时间
        // Worked example: at 22:30:00 local time the remainder above is 81,000,000 ms; subtracting
        // it gives local midnight, and the next line yields 86,400,000 - 81,000,000 = 5,400,000
        // ms, which is 1 h 30 min.
        delayTime = currentTime - delayTime;//得到当天凌晨的时间戳
        delayTime = (1000 * 60 * 60 * 24) - (currentTime - delayTime);//延时到凌晨0点
        // The null check stops a second timer from running alongside the first; onStop and
        // onDestroy reset the field, so a later call recomputes the delay.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(delayTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Reads the hour, minute and second parts of the remaining time; minute and
                    // second are padded to two digits (5 becomes "05"), but the hour is not
                    // padded.
                    Map<String, Long> timeMap = TimeUtil.splitDuration(millisUntilFinished);
                    hourView.setText(timeMap.get("hour").toString());
                    if (timeMap.get("minute") < 10) {
                        minuteView.setText("0" + timeMap.get("minute").toString());
                    } else {
                        minuteView.setText(timeMap.get("minute").toString());
                    }

                    if (timeMap.get("second") < 10) {
                        secondView.setText("0" + timeMap.get("second").toString());
                    } else {
                        secondView.setText(timeMap.get("second").toString());
                    }
                }

                @Override
                public void onFinish() {
                    CustomToast.makeToast(getActivity(), "格式错误", Toast.LENGTH_SHORT).show();
                }

            };
            countDownTimer.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebuilds the adapter on every resume; the existing list and its check states are
        // kept. initViews already calls startCountDown, so this second call does
        // nothing while the timer is non-null.
        initViews(rootView);//初始化视图
        startCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the timer here means the next onResume starts a new one with a
        // freshly computed delay instead of resuming stale state.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the agreement request (code 0) returning result code 1 ticks the agreement radio
        // button.
        if (requestCode == 0 && resultCode == 1) {
            practiceRadio.setChecked(true);//是否阅读协议
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row's CheckBox and the backing PreexamEscort are flipped together so the view and
        // the model stay in agreement before the all-checked test runs.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.preexam_check);
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            escortList.get(position).setCheck(false);
        } else {
            checkBox.setChecked(true);
            escortList.get(position).setCheck(true);
        }
        refreshPurchaseState();
    }
}

/*
 * Offers pre-exam orders: a list of escort items of which at most one can be ticked, an agreement
 * box that gates ordering, and a countdown to local midnight. initViews wires the views, builds
 * three sample items and starts the timer. onResume repeats this, while onStop and onDestroy
 * cancel the timer, so one timer runs per visible period. Tapping the agreement opens
 * AgreementActivity with request 0, and a result of 1 ticks the agreement box that confirmOrder
 * checks before opening the order page.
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

import cn.talnono.R;

import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.bean.PreexamEscort;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.util.TimeUtil;
import app.util.AppLog;

import com.prisavan.activities.AgreementActivity;

import app.ui.CustomToast;

import app.adapter.PreexamEscortAdapter;

public class GeneralPracticeFragment extends BaseFragmentNew implements View.OnClickListener, AdapterView.OnItemClickListener {
    public View rootView;
    public RadioButton practiceRadio;//协议勾选
    public TextView agreementText;//协议点击
    public TextView confirmText;//确认点击
    public ListView escortListView;//考前护航列表
    public Intent intent;
    public CountDownTimer countDownTimer;//计时器
    public TextView hourText, minuteText, secondText;//时分秒
    public List<PreexamEscort> escortList;//考前护航集合
    public PreexamEscortAdapter escortAdapter;//考前护航数据适配器


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout parameters from the container are applied to the
        // root.
        rootView = inflater.inflate(R.layout.com_general_practice_fragment_layout, null, false);
        initViews(rootView);
        return rootView;
    }

    /**监听事件*/
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.general_practice_agreement:
                //阅读协议
                intent = new Intent(getActivity(), AgreementActivity.class);
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(intent,0);
                break;
            case R.id.general_practice_confirm:
                //确认下单
                confirmOrder();
                break;
        }
    }

    /**确认下单*/
    public void confirmOrder(){
        // Without the agreement ticked, only a toast is shown and no order page opens.
        if (practiceRadio.isChecked()){
            //跳转至下单页面
            intent = new Intent(getActivity(),ConfirmationOrdersActivity.class);
            startActivity(intent);
        }else {
            //提示先阅读协议
            CustomToast.makeToast(getActivity(),"请先阅读《考前押密协议》",Toast.LENGTH_SHORT).show();
        }
    }

    /**协议页面返回后更新勾选状态*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 with result code 1 ticks the box; any other result leaves it unchanged.
        if(requestCode==0&&resultCode==1){
            //押密协议阅读完成后，自动勾选
            practiceRadio.setChecked(true);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**距今天24点的倒计时*/
    public void startCountDown() {
        //获得当前的毫秒时间
        long currentms = System.currentTimeMillis();
        //减去当天已经经过的毫秒时间,获得今天凌晨12点的毫秒值
        long todayms = currentms - (currentms + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
        //计算距离今天24时的毫秒值
        long endms = 24 * 60 * 60 * 1000 - (currentms - todayms);

        // Adding the zone's raw offset before the modulo gives the time since local midnight. At
        // local 23:00:00 that is 82,800,000 ms, so endms is 86,400,000 - 82,800,000 = 3,600,000
        // ms, one hour. The null check keeps a second call, such as the one in onResume right
        // after initViews, from starting another timer.
        if (countDownTimer==null) {
            // Ticks once a second until midnight.
            countDownTimer = new CountDownTimer(endms, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Map<String, Long> map = TimeUtil.splitDuration(millisUntilFinished);
                    // Hours are shown unpadded, while minutes and seconds below 10 get a leading
                    // zero, so 1 h 5 min 7 s shows 1, 05 and 07.
                    hourText.setText(map.get("hour").toString());
                    if (map.get("minute")<10){
                       minuteText.setText("0"+map.get("minute").toString());
                    }else {
                       minuteText.setText(map.get("minute").toString());
                    }
                    if (map.get("second")<10){
                       secondText.setText("0"+map.get("second").toString());
                    }else {
                       secondText.setText(map.get("second").toString());
                    }
                    AppLog.debug("time",""+map.get("hour")+":"+map.get("minute")+":"+map.get("second"));
                }

                @Override
                public void onFinish() {
                    CustomToast.makeToast(getActivity(), "格式错误", Toast.LENGTH_SHORT).show();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 假数据
     */
    public void initEscortData(){
        escortList=new ArrayList<>();
        // Three identical items are built, and only the first starts ticked.
        for(int i=0;i<3;i++){
            PreexamEscort preexamEscort=new PreexamEscort();
            preexamEscort.setSubjectName("《考试名称》全i科");
            preexamEscort.setPrice(100.0);
            if(i==0){
                preexamEscort.setCheck(true);
            }else {
                preexamEscort.setCheck(false);
            }
            escortList.add(preexamEscort);
        }
    }

    /** 页面初始化*/
    public void initViews(View rootView) {
        practiceRadio = (RadioButton) rootView.findViewById(R.id.general_practice_rb);
        hourText = rootView.findViewById(R.id.general_practice_hour);
        minuteText = rootView.findViewById(R.id.general_practice_minute);
        secondText = rootView.findViewById(R.id.general_practice_second);
        agreementText = (TextView) rootView.findViewById(R.id.general_practice_agreement);
        agreementText.setOnClickListener(this);
        confirmText = (TextView) rootView.findViewById(R.id.general_practice_confirm);
        confirmText.setOnClickListener(this);
        escortListView=(ListView)rootView.findViewById(R.id.buy_course_lv);
        initEscortData();
        // The per-item callback does nothing; selection is handled in onItemClick.
        escortAdapter=new PreexamEscortAdapter(getActivity(), escortList, new PreexamEscortAdapter.PreexamEscortCallback() {
            @Override
            public void onClick(View view, int position) {

            }
        });
        escortListView.setAdapter(escortAdapter);
        escortListView.setOnItemClickListener(this);
        // initViews starts the countdown itself, so every call to it reaches startCountDown.
        startCountDown();
    }

    /**勾选选中的考试名称*/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row toggles, and every other item is unticked in the data and, where its row
        // is on screen, in the view. At most one item is ticked, and tapping the ticked row leaves
        // none.
        CheckBox checkBox=(CheckBox)view.findViewById(R.id.preexam_check);
        for(int j=0;j<escortList.size();j++){
            if(j==i){
             if(checkBox.isChecked()){
                 checkBox.setChecked(false);
                 escortList.get(j).setCheck(false);
             }else {
                 checkBox.setChecked(true);
                 escortList.get(j).setCheck(true);
             }
            }else {
            // getChildAt uses visible-row indexes, so the data position is offset by the first
            // visible position; rows that are off screen have no view.
            View otherRow=adapterView.getChildAt(j-adapterView.getFirstVisiblePosition());
            if(otherRow!=null){
             CheckBox otherCheckBox=(CheckBox)otherRow.findViewById(R.id.preexam_check);
             otherCheckBox.setChecked(false);
            }
             escortList.get(j).setCheck(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the views, sample data and adapter on each resume, resetting any selection to
        // the first item.
        initViews(rootView);
        startCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the timer lets the next onResume start a fresh one with the time
        // left to midnight.
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and cleared here as well when the fragment is destroyed.
        if (countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }
}

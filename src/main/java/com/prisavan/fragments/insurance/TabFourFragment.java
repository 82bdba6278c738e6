/*
 * Offers a two-button choice and posts the selection on the default EventBus as a JSON string with
 * ispage "4". onCreateView inflates the layout before calling initViews, which looks up the group
 * and both buttons and then attaches the listener that builds and posts each message.
 */
package com.prisavan.fragments.insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.greenrobot.eventbus.EventBus;

import cn.talnono.R;

import com.alibaba.fastjson.JSONObject;
import com.prisavan.fragments.BaseFragmentNew;

public class TabFourFragment extends BaseFragmentNew {
    public View rootView;
    public RadioButton rbShi;
    public RadioButton rbFou;
    public RadioGroup radioGroup;


    public void initViews(){
        radioGroup=(RadioGroup) rootView.findViewById(R.id.radioGroup);
         rbShi=rootView.findViewById(R.id.rb_shi);
        rbFou=rootView.findViewById(R.id.rb_fou);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_fou sends indexs "0" and rb_shi sends indexs "1". Any other id, including -1
                // when the group is cleared, posts nothing.
                switch (checkedId){
                    case R.id.rb_fou:
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("indexs", "0");
                        jsonObject.put("ispage", "4");
                        // The JSON is posted as its String text, the same message form the amount
                        // and date tabs post.
                        EventBus.getDefault().post("" + jsonObject);
                        break;
                    case R.id.rb_shi:
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("indexs", "1");
                        jsonObject1.put("ispage", "4");
                        EventBus.getDefault().post("" + jsonObject1);
                        break;
                }
            }
        });
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_tab_four, null);
        initViews();
        return rootView;
    }
}

/*
 * Shows a two-wheel province and city picker as one page of a questionnaire. onCreateView inflates
 * the layout and calls initViews. initViews takes the host activity, writes the default province
 * and city into firstNote and secondNote, parses province.json from assets into cityData, and
 * fills both wheels. Picking a province rebuilds cityNames from cityData and resets the city to
 * its first entry. Picking a city updates city and secondNote. The confirm button writes both
 * values again before moving to the next page.
 */
package com.prisavan.fragments.insurance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.QuestionnaireActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.contrarywind.view.WheelView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.contrarywind.listener.OnItemSelectedListener;

import app.adapter.GenericListAdapter;

public class InsuranceSevenFragment extends BaseFragmentNew {
    public TextView stepBackView;
    public View rootView;
    public QuestionnaireActivity questionnaire;

    public Button confirmButton;
    public List<String> provinceNames;
    public List<String> cityNames;
    public WheelView provinceWheel;
    public WheelView cityWheel;
    public JSONArray cityData;
    public String province = "北京市";
    public String city = "北京市";


    // 加载省份
    public final void loadProvinces() {
        // Both lists are recreated here. cityNames is seeded with the cities of any province whose
        // name contains "北京", which matches the default province and city values.
        provinceNames = new ArrayList<>();
        cityNames = new ArrayList<>();
        JSONObject pro;
        JSONArray array;
        try {
            // The asset is read line by line and joined without separators, which still parses
            // because JSON treats newlines as whitespace. A missing asset or bad JSON is only
            // printed, and the lists keep whatever was added before the failure, possibly nothing.
            InputStreamReader isr = new InputStreamReader(questionnaire.getAssets().open("province.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String str = builder.toString();
            cityData = new JSONArray(str);
            for (int i = 0; i < cityData.length(); i++) {
                // Each entry needs a "name" string and a "city" array. getString or getJSONArray
                // throws if either is missing, which ends the loop at that entry. A city's own
                // name is read with optString, so a missing one becomes an empty string.
                pro = cityData.getJSONObject(i);
                provinceNames.add(pro.getString("name"));
                array = pro.getJSONArray("city");
                if (pro.getString("name").contains("北京")) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject proB = array.getJSONObject(j);
                        cityNames.add(proB.optString("name"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Requires loadProvinces to have run first. With cityData still null the loop throws a
     * NullPointerException, which the JSONException catch does not handle.
     */
    public final void loadCities(String province) {
        cityNames.clear();
        JSONArray array;
        JSONObject json;
        try {
            for (int i = 0; i < cityData.length(); i++) {
                json = cityData.getJSONObject(i);
                array = json.getJSONArray("city");
                // This is a substring match, so if several province names contain the argument,
                // the cities of all of them are appended in file order.
                if (json.getString("name").contains(province)) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject pro = array.getJSONObject(j);
                        cityNames.add(pro.optString("name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initViews(){
        // If the fragment is detached, questionnaire keeps its earlier value, which is null on
        // first use, and the next line then throws.
        if (getActivity()!=null){
            questionnaire = (QuestionnaireActivity) getActivity();
        }
        // The defaults are written at once so the activity holds values even if the user never
        // turns a wheel.
        questionnaire.firstNote = province;
        questionnaire.secondNote = city;

        stepBackView = rootView.findViewById(R.id.stepback);
        stepBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.previousPage();
            }
        });

        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionnaire.firstNote = province;
                questionnaire.secondNote = city;
                questionnaire.nextPage();
            }
        });

        provinceWheel = rootView.findViewById(R.id.province_wheel);
        cityWheel = rootView.findViewById(R.id.city_wheel);
        // Must run before the adapters are set, because it creates the lists and the cityData that
        // the listeners below read.
        loadProvinces();
        provinceWheel.setCyclic(false);
        provinceWheel.setAdapter(new GenericListAdapter<>(provinceNames));
        provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                // The local province shadows the field, so the field is assigned through
                // InsuranceSevenFragment.this.
                String province = provinceNames.get(index);
                loadCities(province);
                cityWheel.setAdapter(new GenericListAdapter<>(cityNames));
                cityWheel.setCurrentItem(0);
                InsuranceSevenFragment.this.province = province;
                // Throws IndexOutOfBoundsException if the chosen province has no cities.
                InsuranceSevenFragment.this.city = cityNames.get(0);
                // Only firstNote is updated here. secondNote keeps the previous city until the
                // city wheel changes or confirm writes both values.
                questionnaire.firstNote = InsuranceSevenFragment.this.province;
            }
        });
        provinceWheel.setTextSize(15);
        provinceWheel.setDividerColor(getResources().getColor(R.color.pickerview_bgColor_overlay));
        provinceWheel.setTextColorCenter(getResources().getColor(R.color.g303030));
        provinceWheel.setTextColorOut(getResources().getColor(R.color.pickerview_bgColor_overlay));
        provinceWheel.setCurrentItem(0);
        cityWheel.setCyclic(false);
        cityWheel.setTextSize(15);
        cityWheel.setDividerColor(getResources().getColor(R.color.pickerview_bgColor_overlay));
        cityWheel.setTextColorCenter(getResources().getColor(R.color.g303030));
        cityWheel.setTextColorOut(getResources().getColor(R.color.pickerview_bgColor_overlay));
        cityWheel.setAdapter(new GenericListAdapter<>(cityNames));
        cityWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                InsuranceSevenFragment.this.city = cityNames.get(index);
                questionnaire.secondNote = InsuranceSevenFragment.this.city;
            }
        });
        cityWheel.setCurrentItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.insurance_sevenlayout, null);
        initViews();
        return rootView;
    }
}

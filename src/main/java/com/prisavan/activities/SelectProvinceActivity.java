/*
 * Lets the user pick a province from an alphabetically sorted list with a letter side bar, and
 * returns the chosen name to the caller. initView builds the list from the provinces string array.
 * filledData gives each name a first-letter index from its pinyin, and also feeds the distinct
 * letters to the side bar. For that reason, sideBar and pinyinHelper must be set before filledData
 * runs. Touching a letter scrolls to its first row, and tapping a row returns the name under
 * "adress" with RESULT_OK and finishes.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.utils.SizeBar.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.talnono.R;

import app.util.PermissionUtil;

import app.sortlist.City;
import app.sortlist.CityAdapter;
import app.sortlist.CityComparator;
import app.sortlist.PinyinHelper;

/**
 * 选择省份页面，使用到 CityAdapter 类, Utils 类中的 SideBar 类
 *
 * @ClassName SelectProvinceActivity
 */
public class SelectProvinceActivity extends BaseApiActivity {

    public ListView cityListView;
    public SideBar sideBar;
    public TextView dialogText;

    public PinyinHelper pinyinHelper;
    public List<City> cities;
    public CityAdapter cityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_province);
        initView();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    public final void initView() {
        pinyinHelper = PinyinHelper.getInstance();
        sideBar = findViewById(R.id.sidrbar);
        dialogText = findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        // The listener reads cityAdapter only when a letter is touched, so the adapter may be
        // created later in this method.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            // 当滑动到某一特定位置时，获取listView列表中对应的位置
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                // The adapter returns -1 when no row starts with that letter, and the list is then
                // left where it is.
                if (position != -1) {
                    cityListView.setSelection(position);
                }
            }
        });


        cityListView = findViewById(R.id.country_lvcountry);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = (City) parent.getItemAtPosition(position);

                Intent intent = new Intent();
                // The caller receives the plain name under the key "adress", spelled as written.
                intent.putExtra("adress", city.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        String[] s = getResources().getStringArray(R.array.provinces);
        cities = filledData(s);
        // Sorting happens after letters are assigned, because CityComparator orders the cities by
        // those letters.
        Collections.sort(cities, new CityComparator());
        cityAdapter = new CityAdapter(this, cities);
        cityListView.setAdapter(cityAdapter);
    }

    /**
     * Returns the cities in array order; sorting is left to the caller. As a side effect, it sets
     * the side bar's index to the sorted distinct letters found.
     */
    public final List<City> filledData(String[] date) {
        List<City> mSortList = new ArrayList<City>();
        ArrayList<String> indexString = new ArrayList<String>();

        for (int i = 0; i < date.length; i++) {
            City sortModel = new City();
            sortModel.setName(date[i]);
            String pinyin = pinyinHelper.getPinyin(date[i]);
            // The index letter is the first pinyin letter in upper case. For example, pinyin
            // starting "beijing" gives "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // Names whose pinyin does not start with a letter get no letter and add nothing to the
            // side bar, but they are still added to the list.
            if (sortString.matches("[A-Z]")) {
                // Pinyin starting with "zhongqing" is filed under C instead of Z, both on the city
                // and in the side bar index.
                if (pinyin.startsWith("zhongqing")) {
                    sortModel.setLetter("C");
                    sortString = "C";
                } else
                    sortModel.setLetter(sortString.toUpperCase());
                // The contains check keeps each letter once in the index, however many provinces
                // share it.
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            mSortList.add(sortModel);
        }
        Collections.sort(indexString);
        sideBar.setIndexText(indexString);
        return mSortList;
    }
}

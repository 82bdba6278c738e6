/*
 * Shows a bottom-anchored, full-width picker for province, city and district, fed from the
 * province.json asset, and returns the three chosen names to the caller. loadProvinceData flattens
 * the JSON into three flat lists: cities point to their province through the shared index in
 * count, and areas point to their city through fatherName. Clicks on the list, on the hot-city
 * grid or on the three tab labels rebuild the filtered lists citiesOfProvince and districtsOfCity,
 * move level, and call showLevel so the tabs and scroll position match. A click at level 3 puts
 * cityOne, cityTwo and cityThree into the result intent with RESULT_OK and closes the screen.
 * Values passed in under the same three extras preselect the whole path on open.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ProvinceCityData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PermissionUtil;

import app.adapter.ProvinceCityAdapter;
import app.adapter.ProvinceCityAdapter2;

/**
 * 省，市，区地址类
 *
 */
public class ProvinceCityActivity extends BaseApiActivity implements View.OnClickListener{
    /**
     * Per-level marker views: showLevel makes exactly one of them visible, matching the current
     * level.
     */
    public View viewOne, viewTwo, viewThree;
    /**
     * The three tab labels show the chosen name or the prompt at each level; toolsOneView is shown
     * and hidden together with the hot-city grid.
     */
    public TextView chooseOneView, chooseTwoView, chooseThreeView,toolsOneView;
    public GridView gridView;
    /**
     * provinces holds one entry per JSON province, with count set to its array index; cities holds
     * every city, with count set to its parent province's index; areas holds every district, with
     * fatherName set to its city's name. citiesOfProvince is rebuilt from cities each time a
     * province is chosen.
     */
    public List<ProvinceCityData> provinces, hotCities,areas, cities, citiesOfProvince;
    /**
     * Rebuilt from areas each time a city is chosen. It holds the same objects, so setChoose flags
     * set here also show in areas.
     */
    public List<ProvinceCityData> districtsOfCity;
    public ListView listView;
    /**
     * Adapter for the main list. Its contents must match level, because item clicks treat position
     * as an index into provinces, citiesOfProvince or districtsOfCity, depending on level.
     */
    public ProvinceCityAdapter listAdapter;
    public ProvinceCityAdapter2 gridAdapter;
    /** 1---省级；2---市级；3---区县级*/
    public int level = 1;

    /** 选中的省、市、区县 */
    public String  cityOne,cityTwo,cityThree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_city);
        initViews();
        // Widens the window to the full display width and pins it to the bottom, so the picker
        // opens as a bottom sheet over the previous screen.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化控件
     */
    public final void initViews(){
        // The close button finishes without calling setResult, so the caller gets no picked
        // address.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewOne = findViewById(R.id.id_view_one);
        viewTwo = findViewById(R.id.id_view_two);
        viewThree = findViewById(R.id.id_view_three);
        gridView = (GridView) findViewById(R.id.id_my_grid);
        // The grid adapter must exist before initHotCities runs, because that method passes the
        // list straight to it.
        gridAdapter = new ProvinceCityAdapter2(this);
        gridView.setAdapter(gridAdapter);
        toolsOneView = (TextView) findViewById(R.id.id_tv_tools_one);
        // A hot-city tap jumps straight to level 3. It works out the province and city from the
        // tapped name, then lists that city's districts.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点选gridview的城市，则顶部选择框默认选择的该城市，主列表的省份利用模糊搜索查看相关城市，匹配成功就默认展示省份匹配的城市(cities)
                //cities匹配成功就默认展示相关联县区
                for (int i = 0; i < hotCities.size(); i++) {
                    if (position == i){
                        hotCities.get(i).setChoose(true);
                    }else {
                        hotCities.get(i).setChoose(false);
                    };
                }

                // Finds the province index of the first city whose name contains the hot-city
                // name. If no city matches, countCity stays 0, so the first province is taken.
                int countCity = 0;
                for (int j = 0; j < cities.size(); j++) {
                    if (cities.get(j).getCityName().contains(hotCities.get(position).getCityName())) {
                        countCity = cities.get(j).getCount();
                        break;
                    }
                }

                // Marks the one province whose index equals countCity and records its name as
                // cityOne.
                for (int j = 0; j < provinces.size(); j++) {
                    if (provinces.get(j).getCount() == countCity) {
                        cityOne = provinces.get(j).getCityName();
                        provinces.get(j).setChoose(true);
                    } else {
                        provinces.get(j).setChoose(false);
                    }
                }

                // Collects the contiguous run of cities with the matched province index. cities is
                // ordered by ascending count because it is filled province by province, so the
                // loop can stop at the first larger count.
                citiesOfProvince.clear();
                for (int k = 0; k < cities.size(); k++) {
                    if(countCity == cities.get(k).getCount()) {
                        if(cities.get(k).getCityName().contains(hotCities.get(position).getCityName())){
                            cityTwo = cities.get(k).getCityName();
                            cities.get(k).setChoose(true);
                        }else {
                            cities.get(k).setChoose(false);
                        }
                        citiesOfProvince.add(cities.get(k));
                    } else if(cities.get(k).getCount()>countCity){
                        break;
                    }
                }
                // Collects the first contiguous run of areas whose fatherName contains the
                // hot-city name. Nothing is added in the else branch, so size always equals
                // temCount there, and the loop stops at the first non-match after any match. With
                // fathers [X,Y,Y,Z] and target Y, it keeps items 1 and 2 and breaks at item 3.
                districtsOfCity.clear();
                int temCount = 0;
                for (int k = 0; k < areas.size(); k++) {
                    if(areas.get(k).getFatherName().contains(hotCities.get(position).getCityName())){
                        districtsOfCity.add(areas.get(k));
                    } else if(temCount!=0){
                        if(temCount == districtsOfCity.size()){
                            break;
                        }
                    }
                    temCount = districtsOfCity.size();
                }
                // 刷新listview
                listAdapter.setProvinces(districtsOfCity);
                // The district tab shows the prompt until a district is tapped in the list.
                level = 3;
                chooseOneView.setText(cityOne);
                chooseTwoView.setText(cityTwo);
                chooseThreeView.setText("请选择");
                gridAdapter.setCities(hotCities);
                showLevel(level);
            }
        });
        // Hot cities are built before the list adapter and tab labels exist. Their selection state
        // is set later, in loadProvinceData.
        initHotCities();
        listView = (ListView) findViewById(R.id.id_my_list);
        listAdapter = new ProvinceCityAdapter(this);
        listView.setAdapter(listAdapter);
        chooseOneView = (TextView) findViewById(R.id.id_tv_choose_one);
        chooseTwoView = (TextView) findViewById(R.id.id_tv_choose_two);
        chooseThreeView = (TextView) findViewById(R.id.id_tv_choose_three);
        chooseOneView.setOnClickListener(this);
        chooseTwoView.setOnClickListener(this);
        chooseThreeView.setOnClickListener(this);
        // One handler serves all three levels; level decides which list position indexes into and
        // what the next level is.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (level == 1) {
                    citiesOfProvince.clear();
                    // Same contiguous-run filter as in the grid handler, keyed by the tapped
                    // province's index.
                    for (int i = 0; i < cities.size(); i++) {
                        if(provinces.get(position).getCount() == cities.get(i).getCount()) {
                            citiesOfProvince.add(cities.get(i));
                        }else if(cities.get(i).getCount()>provinces.get(position).getCount()){
                            break;
                        }
                    }
                    for (int i = 0; i < provinces.size(); i++) {
                        if (position == i){
                            provinces.get(i).setChoose(true);
                        }else {
                            provinces.get(i).setChoose(false);
                        };
                    }
                    // Highlights every hot city whose name is contained in the province name, so a
                    // province named after a hot city lights that grid cell. The loop below
                    // repeats the same marking.
                    for (int j = 0; j < hotCities.size(); j++) {
                        if (provinces.get(position).getCityName().contains(hotCities.get(j).getCityName())) {
                            hotCities.get(j).setChoose(true);
                        } else {
                            hotCities.get(j).setChoose(false);
                        }
                    }
                    //gridview选择框根据listview的选择而做出点选
                    for( int k=0;k<hotCities.size();k++){
                        if(provinces.get(position).getCityName().contains(hotCities.get(k).getCityName())){
                            hotCities.get(k).setChoose(true);
                        }else{
                            hotCities.get(k).setChoose(false);
                        }
                    }
                    // Shows the cities of the chosen province and moves to level 2. The district
                    // tab is hidden until a city is picked.
                    gridAdapter.setCities(hotCities);
                    listAdapter.setProvinces(citiesOfProvince);
                    level = 2;
                    chooseOneView.setText(provinces.get(position).getCityName());
                    chooseTwoView.setText("请选择");
                    cityOne = provinces.get(position).getCityName();
                    showLevel(level);
                    chooseThreeView.setVisibility(View.GONE);
                } else if (level == 2) {
                    // Exact match on fatherName. The same contiguous-run rule as above keeps only
                    // the first block of districts belonging to this city.
                    districtsOfCity.clear();
                    int temCount = 0;
                    for (int i = 0; i < areas.size(); i++) {
                        if(citiesOfProvince.get(position).getCityName().equals(areas.get(i).getFatherName())){
                            districtsOfCity.add(areas.get(i));
                        } else if(temCount!=0){
                            if(temCount == districtsOfCity.size()){
                                break;
                            }
                        }
                        temCount = districtsOfCity.size();
                    }
                    if( citiesOfProvince!=null){
                        for (int j = 0; j < citiesOfProvince.size(); j++) {
                            if (position == j){
                                citiesOfProvince.get(j).setChoose(true);
                            }else {
                                citiesOfProvince.get(j).setChoose(false);
                            };
                        }
                    }
                    // Shows the districts and moves to level 3. cityTwo is taken from
                    // citiesOfProvince, which is still the list on screen when this runs.
                    listAdapter.setProvinces(districtsOfCity);
                    level = 3;
                    chooseTwoView.setText(citiesOfProvince.get(position).getCityName());
                    chooseThreeView.setText("请选择");

                    cityTwo = citiesOfProvince.get(position).getCityName();
                    showLevel(level);
                } else if (level == 3) {
                    // Final step: marks the tapped district, then hands all three names back to
                    // the caller and closes.
                    for (int j = 0; j < districtsOfCity.size(); j++) {
                        if (position == j){
                            districtsOfCity.get(j).setChoose(true);
                        }else {
                            districtsOfCity.get(j).setChoose(false);
                        };
                    }
                    cityThree = districtsOfCity.get(position).getCityName();
                    listAdapter.setProvinces(districtsOfCity);       //刷新
                    Intent intent = new Intent();
                    intent.putExtra("cityOne", cityOne);
                    intent.putExtra("cityTwo", cityTwo);
                    intent.putExtra("cityThree", cityThree);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Must run last in initViews, because it fills listAdapter, gridAdapter and the tab
        // labels, which all have to exist first.
        loadProvinceData();
    }

    /*
    * 获取省市县数据
    */
    public final void loadProvinceData() {
        try {
            BufferedReader bfReader = null;
            // The whole file is read into one string with line breaks dropped, which JSON parsing
            // does not need.
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("province.json"), "UTF-8");
            bfReader = new BufferedReader(inputReader);
            String line = null;
            StringBuilder builder = new StringBuilder();
            while ((line = bfReader.readLine()) != null) {
                builder.append(line);
            }
            bfReader.close();
            inputReader.close();
            // The expected shape is an array of provinces, each with "name" and a "city" array.
            // Each city has "name" and an "area" array of plain strings.
            JSONArray provinceJsonArr = new JSONArray(builder.toString());
            provinces = new ArrayList<ProvinceCityData>();
            cities = new ArrayList<ProvinceCityData>();
            areas = new ArrayList<ProvinceCityData>();
            citiesOfProvince = new ArrayList<ProvinceCityData>();
            districtsOfCity = new ArrayList<ProvinceCityData>();
            ProvinceCityData provinceCityData;
            ProvinceCityData cityData;
            for (int i = 0; i < provinceJsonArr.length(); i++) {
                JSONObject provinceJsonObj = provinceJsonArr.getJSONObject(i);
                provinceCityData = new ProvinceCityData();
                provinceCityData.setCityName(provinceJsonObj.getString("name"));
                // The province's array index becomes its count, and its cities copy the same count
                // below. This shared index is the only link from city to province.
                provinceCityData.setCount(i);
                provinces.add(provinceCityData);
                JSONArray cityJsonArray = provinceJsonObj.getJSONArray("city");
                for (int j = 0; j < cityJsonArray.length(); j++) {
                    JSONObject cityJsonObj = cityJsonArray.getJSONObject(j);
                    cityData = new ProvinceCityData();
                    cityData.setCityName(cityJsonObj.optString("name"));
                    cityData.setCount(i);
                    cities.add(cityData);
                    JSONArray areaJsonArray = cityJsonObj.getJSONArray("area");
                    for (int k = 0; k < areaJsonArray.length(); k++) {
                        String area = areaJsonArray.getString(k);
                        ProvinceCityData areaData = new ProvinceCityData();
                        areaData.setCityName(area);
                        // The district keeps its city's name as fatherName, so district lookups
                        // match by name rather than by index.
                        areaData.setFatherName(cityJsonObj.optString("name"));
                        areas.add(areaData);
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse error is only printed, and execution continues into the
            // preselection block below.
            e.printStackTrace();
        }

//		*************************这里按传入的省市区初始化选中状态*********************************
        if(getIntent()!=null){
            // Each extra is copied only when it is non-empty, so a blank extra leaves the field as
            // it was.
            if (getIntent().getStringExtra("cityOne") != null && !getIntent().getStringExtra("cityOne").equals("")) {
                cityOne = getIntent().getStringExtra("cityOne");
            }
            if (getIntent().getStringExtra("cityTwo") != null && !getIntent().getStringExtra("cityTwo").equals("")) {
                cityTwo = getIntent().getStringExtra("cityTwo");
            }
            if (getIntent().getStringExtra("cityThree") != null && !getIntent().getStringExtra("cityThree").equals("")) {
                cityThree = getIntent().getStringExtra("cityThree");
            }
            // Preselection runs only when all three names are present and non-empty. Otherwise the
            // list starts at the province level.
            if(cityOne!=null && cityTwo!=null && cityThree!=null){
                if(!cityOne.equals("") && !cityTwo.equals("") && !cityThree.equals("")) {
                    int countCity = -1;
                    citiesOfProvince.clear();
                    // The province is matched when its name contains cityOne. If several match,
                    // countCity keeps the last one, while every match is flagged as chosen.
                    for(int i = 0 ; i < provinces.size(); i++){
                        if(provinces.get(i).getCityName().contains(cityOne)){
                            countCity = provinces.get(i).getCount();
                            provinces.get(i).setChoose(true);
                        }else{
                            provinces.get(i).setChoose(false);
                        }
                    }

                    for(int i = 0 ; i < cities.size(); i++){
                        if(countCity == cities.get(i).getCount()){
                            citiesOfProvince.add(cities.get(i));
                        }else if(cities.get(i).getCount()>countCity){
                            break;
                        }
                    }
                    districtsOfCity.clear();
                    int temCount = 0;
                    // Districts are matched on exact equality with cityTwo, using the same
                    // first-contiguous-run rule.
                    for(int i = 0 ; i < areas.size(); i++){
                        if(cityTwo.equals(areas.get(i).getFatherName())){
                            districtsOfCity.add(areas.get(i));
                        }else if(temCount!=0){
                            if(temCount == districtsOfCity.size()){
                                break;
                            }
                        }
                        temCount = districtsOfCity.size();
                    }

                    // Only the first district whose name equals cityThree is flagged. The others
                    // keep their current flags.
                    for(int i = 0 ; i < districtsOfCity.size(); i++){
                        if(districtsOfCity.get(i).getCityName().equals(cityThree)){
                            districtsOfCity.get(i).setChoose(true);
                            break;
                        }
                    }
                    //刷新citiesOfProvince的选中状态
                    if( citiesOfProvince!=null){
                        for (int j = 0; j < citiesOfProvince.size(); j++) {
                            if (cityTwo.equals(citiesOfProvince.get(j).getCityName())){
                                citiesOfProvince.get(j).setChoose(true);
                            }else {
                                citiesOfProvince.get(j).setChoose(false);
                            };
                        }
                    }
                    // The test is the reverse of the tap handlers here: a hot city is flagged when
                    // its name is a substring of the passed province name.
                    for( int i=0;i<hotCities.size();i++){
                        if(cityOne.contains(hotCities.get(i).getCityName())){
                            hotCities.get(i).setChoose(true);
                        }else{
                            hotCities.get(i).setChoose(false);
                        }
                    }
                    gridAdapter.setCities(hotCities);
                    // If no province matched, or the city has no districts, the picker falls back
                    // to the province list at level 1, with no tab changes.
                    if(countCity == -1 || districtsOfCity.size() == 0){
                        listAdapter.setProvinces(provinces);
                    }else {
                        chooseOneView.setText(cityOne);
                        chooseTwoView.setText(cityTwo);
                        chooseThreeView.setText(cityThree);
                        chooseOneView.setTextColor(getResources().getColor(R.color.g333333));
                        chooseTwoView.setTextColor(getResources().getColor(R.color.g333333));
                        chooseThreeView.setTextColor(getResources().getColor(R.color.g333333));
                        chooseOneView.setVisibility(View.VISIBLE);
                        chooseTwoView.setVisibility(View.VISIBLE);
                        chooseThreeView.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        toolsOneView.setVisibility(View.GONE);
                        // Opens directly on the district list, with all three tabs visible and the
                        // saved district scrolled into view.
                        level = 3;
                        listAdapter.setProvinces(districtsOfCity);
                        showLevel(level);
                    }
                }else{
                    listAdapter.setProvinces(provinces);
                }
            }else{
                listAdapter.setProvinces(provinces);
            }
        }else{
            listAdapter.setProvinces(provinces);
        }
    }

    /**
     * Builds the fixed set of eight hot cities shown in the grid. They carry names only, with
     * count left unset, so later code matches them to provinces and cities by substring alone.
     */
    public final void initHotCities(){
        hotCities = new ArrayList<ProvinceCityData>();
        ProvinceCityData bejingCity = new ProvinceCityData();
        bejingCity.setCityName("北京");
        hotCities.add(bejingCity);
        ProvinceCityData shanghaiCity = new ProvinceCityData();
        shanghaiCity.setCityName("上海");
        hotCities.add(shanghaiCity);
        ProvinceCityData guangzhouCity = new ProvinceCityData();
        guangzhouCity.setCityName("广州");
        hotCities.add(guangzhouCity);
        ProvinceCityData shenzhenCity = new ProvinceCityData();
        shenzhenCity.setCityName("深圳");
        hotCities.add(shenzhenCity);
        ProvinceCityData szCity = new ProvinceCityData();
        szCity.setCityName("苏州");
        hotCities.add(szCity);
        ProvinceCityData tianjinCity = new ProvinceCityData();
        tianjinCity.setCityName("天津");
        hotCities.add(tianjinCity);
        ProvinceCityData wuhanCity = new ProvinceCityData();
        wuhanCity.setCityName("武汉");
        hotCities.add(wuhanCity);
        ProvinceCityData chongqingCity = new ProvinceCityData();
        chongqingCity.setCityName("重庆");
        hotCities.add(chongqingCity);
        gridAdapter.setCities(hotCities);
    }

    /**
     * 滚动到选中的地址，level表示当前层级  1---省；2---市；3---县/区
     * @param level
     */
    public final void scrollToChosen(int level) {
        // Scrolls the list to the first item flagged as chosen in the list for the given level. It
        // does nothing when that list is empty or nothing is flagged.
        if (level == 1) {
            if(provinces.size()<=0)         return;
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).isChoose()) {
                    listView.smoothScrollToPosition(i);
                    break;
                }
            }
        } else if (level == 2) {
            if(citiesOfProvince.size()<=0)         return;
            for (int i = 0; i < citiesOfProvince.size(); i++) {
                if (citiesOfProvince.get(i).isChoose()) {
                    listView.smoothScrollToPosition(i);
                    break;
                }
            }
        } else if (level == 3) {
            if(districtsOfCity.size()<=0)         return;
            for (int i = 0; i < districtsOfCity.size(); i++) {
                if (districtsOfCity.get(i).isChoose()) {
                    listView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * 显示层级，level表示第几级  1---省；2---市；3---区县
     * @param level
     */
    public final void showLevel(int level) {
        // Only the current level's tab gets the highlight colour; the other two use the plain
        // colour. The hot-city grid and its title appear only at level 1.
        if (level == 1) {
            viewOne.setVisibility(View.VISIBLE);
            viewTwo.setVisibility(View.GONE);
            viewThree.setVisibility(View.GONE);
            chooseTwoView.setTextColor(this.getResources().getColor(R.color.g333333));
            chooseOneView.setTextColor(this.getResources().getColor(R.color.gf7aa42));
            chooseThreeView.setTextColor(this.getResources().getColor(R.color.g333333));
            gridView.setVisibility(View.VISIBLE);
            toolsOneView.setVisibility(View.VISIBLE);
        } else if (level == 2) {
            chooseTwoView.setVisibility(View.VISIBLE);
            viewOne.setVisibility(View.GONE);
            viewTwo.setVisibility(View.VISIBLE);
            viewThree.setVisibility(View.GONE);
            chooseTwoView.setTextColor(this.getResources().getColor(R.color.gf7aa42));
            chooseOneView.setTextColor(this.getResources().getColor(R.color.g333333));
            chooseThreeView.setTextColor(this.getResources().getColor(R.color.g333333));
            gridView.setVisibility(View.GONE);
            toolsOneView.setVisibility(View.GONE);
        } else if (level == 3) {
            chooseThreeView.setVisibility(View.VISIBLE);
            viewOne.setVisibility(View.GONE);
            viewTwo.setVisibility(View.GONE);
            viewThree.setVisibility(View.VISIBLE);
            chooseTwoView.setTextColor(this.getResources().getColor(R.color.g333333));
            chooseOneView.setTextColor(this.getResources().getColor(R.color.g333333));
            chooseThreeView.setTextColor(this.getResources().getColor(R.color.gf7aa42));
            gridView.setVisibility(View.GONE);
            toolsOneView.setVisibility(View.GONE);
        }
        // The scroll runs after the adapter has been given the level's list, which every caller
        // does before calling showLevel.
        scrollToChosen(level);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status-bar mode cannot be set, falls back to a semi-transparent black bar
        // colour (ARGB 0x55000000).
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps step back to an earlier level without clearing the lists below it, so a later
        // tab can still be reopened.
        switch (v.getId()) {
            case R.id.id_tv_choose_one:
                level = 1;
                listAdapter.setProvinces(provinces);
                showLevel(level);
                break;
            case R.id.id_tv_choose_two:
                // The city and district tabs only switch when their list has entries, so an empty
                // list is never shown at those levels.
                if(citiesOfProvince.size()>0){
                    level = 2;
                    listAdapter.setProvinces(citiesOfProvince);
                    showLevel(level);
                }
                break;
            case R.id.id_tv_choose_three:
                if(districtsOfCity.size()>0) {
                    level = 3;
                    listAdapter.setProvinces(districtsOfCity);
                    showLevel(level);
                }
                break;
        }
    }
}

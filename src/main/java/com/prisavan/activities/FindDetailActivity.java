/*
 * Opens a detail page with the title from the intent and a back button. For link pages, it places
 * a HeadNewsFragment built from the otherData bundle into the content area.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.fragments.HeadNewsFragment;

import cn.talnono.R;

/**
 * 发现详情：首页模块（CourseEntry）打开的资讯、外链与资料页。
 * 资讯和外链由 HeadNewsFragment 显示（otherData 里的 news / link）。
 */
public class FindDetailActivity extends BaseApiActivity {

    public enum PageType {
        MODULE2_LINK, // 外链或资讯
        MODULE2_DATA  // 资料
    }

    public PageType toType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_find_detail);
        toType = (PageType) getIntent().getSerializableExtra("toType");
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle otherData = getIntent().getBundleExtra("otherData");
        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores it; MODULE2_DATA pages and pages without otherData show only the title
        // bar.
        if (bundle == null && toType == PageType.MODULE2_LINK && otherData != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.find_detail_content, HeadNewsFragment.newInstance(otherData))
                    .commit();
        }
    }
}

/*
 * Lets the user pick one coupon of one of two kinds, chosen by the "couponType" extra ("bangkao"
 * or anything else), and hands the pick back to the calling screen as an activity result. onCreate
 * must read the extras before building the list, because the adapters are built from the fields
 * that loadCouponExtras fills. Each adapter's select callback only updates the selected field.
 * onBackPressed then packs couponType and the current selection into the result, so a back press
 * reports the latest choice.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.prisavan.bean.BangKaoCoupon;
import com.prisavan.bean.YTKCoupon;

import app.adapter.CouponAdapter2;
import app.adapter.CouponSelectAdapter;

import cn.talnono.R;

public class SelectCouponActivity extends BaseApiActivity {

    public ListView couponList;
    public YTKCoupon ytkCoupon;
    public YTKCoupon.Coupon selectYtkCoupon;
    public BangKaoCoupon bangKaoCoupon;
    public BangKaoCoupon.Coupon selectBangKaoCoupon;
    public String couponType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        // Must run before initCouponList, which dereferences the coupon object read here; without
        // the extra the list setup would hit a null.
        loadCouponExtras(getIntent());
        initCouponList();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public final void loadCouponExtras(Intent intent) {
        if (intent != null) {
            couponType = intent.getStringExtra("couponType");
            // The constant is compared first, so a null couponType does not throw; any value other
            // than "bangkao", null included, takes the YTK branch.
            if ("bangkao".equals(couponType)) {
                bangKaoCoupon = (BangKaoCoupon)intent.getSerializableExtra("bangKaoCoupon");
                selectBangKaoCoupon = (BangKaoCoupon.Coupon)intent.getSerializableExtra("selectCoupon");
            } else {
                ytkCoupon = (YTKCoupon)intent.getSerializableExtra("YTKCoupon");
                selectYtkCoupon = (YTKCoupon.Coupon)intent.getSerializableExtra("selectYtkCoupon");
            }
        }
    }

    public final void initCouponList() {
        findViewById(R.id.back_btn).setOnClickListener(this::onBackClicked);
        this.couponList = (ListView)this.findViewById(R.id.couponList);
        if ("bangkao".equals(this.couponType)) {
            // The previously selected coupon from the caller is passed along with the list.
            CouponAdapter2 adapter2 = new CouponAdapter2(this, this.bangKaoCoupon.getList(), this.selectBangKaoCoupon);
            adapter2.setSelectListener(this::onBangKaoCouponSelected);
            this.couponList.setAdapter(adapter2);
        } else {
            CouponSelectAdapter adapter = new CouponSelectAdapter(this, this.ytkCoupon.getCouponList(), this.selectYtkCoupon);
            adapter.setSelectListener(this::onYtkCouponSelected);
            this.couponList.setAdapter(adapter);
        }
    }

    private void onBangKaoCouponSelected(View view, BangKaoCoupon.Coupon coupon) {
        this.selectBangKaoCoupon = coupon;
    }

    /**
     * When onClick is false the selection is stored and the screen returns it after a 100 ms
     * delay; when true it is only stored and the user leaves by back.
     */
    private void onYtkCouponSelected(View view, YTKCoupon.Coupon coupon, boolean onClick) {
        this.selectYtkCoupon = coupon;
        if (!onClick) {
            // hand the selection back to the caller shortly after it is made
            new Handler().postDelayed(this::returnSelectedCoupon, 100L);
        }
    }

    private void returnSelectedCoupon() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("couponType", couponType);
        // Both kinds go under the same "coupon" key, so the caller has to read "couponType" to
        // know which class to cast to.
        if ("bangkao".equals(couponType)) {
            intent.putExtra("coupon", selectBangKaoCoupon);
        } else {
            intent.putExtra("coupon", selectYtkCoupon);
        }
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        this.setResult(SureOrderNewActivity.couponResultCode, intent);
        super.onBackPressed();
        finish();
    }
}

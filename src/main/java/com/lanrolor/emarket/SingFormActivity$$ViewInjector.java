/*
 * Wires `SingFormActivity` to its layout. `inject` looks up each required view by id in the
 * source, casts it and stores it in the activity's package-visible fields, and it attaches click
 * listeners that call `subSing` and `butgopoint`. `findRequiredView` fails for a view that is
 * absent, and the quoted description names the field or method that needed it. `reset` sets the
 * stored fields back to null.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanrolor.customcontrol.CuListView;

/**
 * Binds the views and click handlers of {@link SingFormActivity}.
 */
@SuppressWarnings("UnusedDeclaration")
public class SingFormActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final SingFormActivity target, Object source){
        View view;
        target.tvPointCount = (TextView)finder.findRequiredView(source, R.id.activity_singform_tv_singcount, "field 'tvPointCount'");
        target.loading = (FrameLayout)finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.pointlist = (CuListView)finder.findRequiredView(source, R.id.pointlist, "field 'pointlist'");
        target.images = (ImageView)finder.findRequiredView(source, R.id.imageView1, "field 'images'");
        target.tvYear = (TextView)finder.findRequiredView(source, R.id.activity_singform_tv_year, "field 'tvYear'");
        target.ok_singinfo = (LinearLayout)finder.findRequiredView(source, R.id.activity_main_ll_date, "field 'ok_singinfo'");
        target.ok_sing = (LinearLayout)finder.findRequiredView(source, R.id.activity_main_ok_sing, "field 'ok_sing'");
        target.tvScore = (TextView)finder.findRequiredView(source, R.id.activity_singform_tv_point, "field 'tvScore'");
        // One lookup serves two purposes: it fills `btnSign` and also gets the listener that calls
        // `subSing`.
        view = finder.findRequiredView(source, R.id.activity_main_btn_sign, "field 'btnSign' and method 'subSing'");
        target.btnSign = (Button)view;
        view.setOnClickListener(
          new View.OnClickListener() {
            @Override public void onClick(View p0) {
              target.subSing();
            }
    });
        target.tvMonth = (TextView)finder.findRequiredView(source, R.id.activity_singform_tv_month, "field 'tvMonth'");
        // This view is not kept in any field; only its click is bound, to `butgopoint`.
        view = finder.findRequiredView(source, R.id.butgopoint, "method 'butgopoint'");
        view.setOnClickListener(
          new View.OnClickListener() {
            @Override public void onClick(View p0) {
              target.butgopoint();
            }
    });
    }

    /**
     * Only the fields are cleared; the click listeners set by `inject` stay attached to their
     * views.
     */
    public static void reset(SingFormActivity target) {
        target.tvPointCount = null;
        target.loading = null;
        target.pointlist = null;
        target.images = null;
        target.tvYear = null;
        target.ok_singinfo = null;
        target.ok_sing = null;
        target.tvScore = null;
        target.btnSign = null;
        target.tvMonth = null;
    }
}

/*
 * Binds the listing-detail activity's views from a source into its fields and attaches three click
 * listeners, while reset clears those fields again. inject must run before the activity touches
 * any of the fields. Every lookup goes through findRequiredView, so a missing id fails at bind
 * time, and the description string names the field or method that needed it.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SecondHandInfodetailActivity$$ViewInjector {
  /**
   * Each id is looked up, cast to the declared field type and stored. The casts rely on the layout
   * using matching widget types; a mismatch raises a ClassCastException here.
   */
  public static void inject(ButterKnife.Finder finder, final SecondHandInfodetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.defautlayout, "field 'defautlayout'");
    target.defautlayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.s_content, "field 's_content'");
    target.s_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = (TextView) view;
    view = finder.findRequiredView(source, R.id.s_title, "field 's_title'");
    target.s_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.secondtag, "field 'secondtag'");
    target.secondtag = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = (TextView) view;
    view = finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    target.textView2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.t2, "field 't2'");
    target.t2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.infolayout, "field 'infolayout'");
    target.infolayout = (LinearLayout) view;
    // The phone view is stored as a field and also forwards its clicks to call, passing the
    // clicked view. That is why its description names both the field and the method.
    view = finder.findRequiredView(source, R.id.tel, "field 'tel' and method 'call'");
    target.tel = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.call(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.t3, "field 't3'");
    target.t3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.t1, "field 't1'");
    target.t1 = (TextView) view;
    // Clicks on the login image call target.login() with no argument, so the clicked view is
    // dropped.
    view = finder.findRequiredView(source, R.id.login, "field 'login' and method 'login'");
    target.login = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    // The report view is only a click target and no field keeps it, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.toreport, "method 'toreport'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.toreport();
        }
      });
  }

  /**
   * Nulls the sixteen fields filled by inject. The listeners already set on the views are left
   * attached.
   */
  public static void reset(SecondHandInfodetailActivity target) {
    target.defautlayout = null;
    target.s_content = null;
    target.price = null;
    target.s_title = null;
    target.secondtag = null;
    target.address = null;
    target.textView2 = null;
    target.t2 = null;
    target.infolayout = null;
    target.tel = null;
    target.t3 = null;
    target.name = null;
    target.t1 = null;
    target.login = null;
    target.gridView = null;
    target.icon = null;
  }
}

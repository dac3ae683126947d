/*
 * Binds the list screen's views by resource ID and connects their clicks to its handlers. `inject`
 * asks the finder for each required view in `source`, casts it into the matching field on
 * `target`, and for clickable views adds a listener that forwards to a `target` method. `reset`
 * later sets those view fields back to null. The handlers read the fields, so `inject` must run
 * before any click reaches them.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SecondHandInfoActivity$$ViewInjector {
  /**
   * `finder` decides how IDs are looked up in `source`. The text passed with each ID names the
   * field or method bound to it, for the error ButterKnife raises when a required view is missing.
   */
  public static void inject(ButterKnife.Finder finder, final SecondHandInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textsort, "field 'textsort'");
    target.textsort = (TextView) view;
    view = finder.findRequiredView(source, R.id.sort, "field 'sort' and method 'openSort'");
    target.sort = (RelativeLayout) view;
    // The listener captures the final `target`, so a click on the sort row passes the clicked view
    // on to `openSort`.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.openSort(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.commoditycolor, "field 'commoditycolor' and method 'commoditycolor'");
    target.commoditycolor = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.commoditycolor(p0);
        }
      });
    // This text view needs no listener, so the found view is cast straight into the field instead
    // of going through the shared local.
    target.textshoptype = (TextView) finder.findRequiredView(source, R.id.textshoptype, "field 'textshoptype'");
    view = finder.findRequiredView(source, R.id.textcommoditycolor, "field 'textcommoditycolor'");
    target.textcommoditycolor = (TextView) view;
    view = finder.findRequiredView(source, R.id.type, "field 'type' and method 'openType'");
    target.type = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.openType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shoptype, "field 'shoptype' and method 'openshopType'");
    target.shoptype = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.openshopType(p0);
        }
      });
    target.texttype = (TextView) finder.findRequiredView(source, R.id.texttype, "field 'texttype'");
    // `secondpush` is bound only to a method and has no field, so only its listener is set.
    // `sendPush` takes no argument, so the clicked view `p0` is dropped.
    view = finder.findRequiredView(source, R.id.secondpush, "method 'sendPush'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.sendPush();
        }
      });
  }

  /**
   * Clears exactly the eight fields `inject` assigned. `secondpush` has no field, so there is
   * nothing to clear for it.
   */
  public static void reset(SecondHandInfoActivity target) {
    target.textsort = null;
    target.sort = null;
    target.commoditycolor = null;
    target.textshoptype = null;
    target.textcommoditycolor = null;
    target.type = null;
    target.shoptype = null;
    target.texttype = null;
  }
}

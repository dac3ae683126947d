/*
 * Binds and unbinds the row views of the second-hand list's ViewHolder. inject looks up nine views
 * by resource id in the given source and casts each into the matching holder field, and reset sets
 * those same nine fields back to null.
 */
package com.lanrolor.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanrolor.emarket.R;

public class SecondHandlistAdpter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView gets a description of each field for its error message. Each cast assumes the
   * layout's view has the field's type, so a view of another class under the same id fails with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, SecondHandlistAdpter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.s_title, "field 's_title'");
    target.s_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.t1, "field 't1'");
    target.t1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.s_content, "field 's_content'");
    target.s_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.s_price, "field 's_price'");
    target.s_price = (TextView) view;
    view = finder.findRequiredView(source, R.id.t3, "field 't3'");
    target.t3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.t0, "field 't0'");
    target.t0 = (TextView) view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.t2, "field 't2'");
    target.t2 = (TextView) view;
  }

  /**
   * Clears every field that inject set, so the holder keeps no references to the row's views.
   */
  public static void reset(SecondHandlistAdpter.ViewHolder target) {
    target.s_title = null;
    target.t1 = null;
    target.s_content = null;
    target.s_price = null;
    target.t3 = null;
    target.icon = null;
    target.t0 = null;
    target.gridView = null;
    target.t2 = null;
  }
}

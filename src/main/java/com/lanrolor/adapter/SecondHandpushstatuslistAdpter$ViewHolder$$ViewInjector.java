/*
 * Binds and unbinds the row views of the posting-status list's ViewHolder. inject finds ten views
 * by resource id in the source and casts each into its holder field, and reset nulls the same ten
 * fields.
 */
package com.lanrolor.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanrolor.emarket.R;

public class SecondHandpushstatuslistAdpter$ViewHolder$$ViewInjector {
  /**
   * The description string names the field in the error that findRequiredView raises when an id is
   * absent. A view whose class differs from the field type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, SecondHandpushstatuslistAdpter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.s_content, "field 's_content'");
    target.s_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.t2, "field 't2'");
    target.t2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.t4, "field 't4'");
    target.t4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.t0, "field 't0'");
    target.t0 = (TextView) view;
    view = finder.findRequiredView(source, R.id.t5, "field 't5'");
    target.t5 = (TextView) view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.t3, "field 't3'");
    target.t3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.s_title, "field 's_title'");
    target.s_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.t1, "field 't1'");
    target.t1 = (TextView) view;
  }

  /**
   * Drops every view reference that inject set.
   */
  public static void reset(SecondHandpushstatuslistAdpter.ViewHolder target) {
    target.s_content = null;
    target.t2 = null;
    target.t4 = null;
    target.t0 = null;
    target.t5 = null;
    target.gridView = null;
    target.t3 = null;
    target.s_title = null;
    target.icon = null;
    target.t1 = null;
  }
}

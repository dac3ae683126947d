/*
 * Binds the five views of a PointAdapter row holder by id and casts each to its field type;
 * soldout stays a plain View because only its visibility is set. inject runs from the ViewHolder
 * constructor, once for each inflated row, and reset nulls the same five fields.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanrolor.customcontrol.NetworkImageView;

public class PointAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lanrolor.emarket.PointAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (NetworkImageView) view;
    view = finder.findRequiredView(source, R.id.marketplance, "field 'marketplance'");
    target.marketplance = (TextView) view;
    view = finder.findRequiredView(source, R.id.soldout, "field 'soldout'");
    target.soldout = view;
    view = finder.findRequiredView(source, R.id.point, "field 'point'");
    target.point = (TextView) view;
  }

  public static void reset(com.lanrolor.emarket.PointAdapter.ViewHolder target) {
    target.name = null;
    target.icon = null;
    target.marketplance = null;
    target.soldout = null;
    target.point = null;
  }
}

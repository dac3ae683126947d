/*
 * Binds the marketplance text view of a PointDetailActivity by its resource id from the given
 * source, and clears that reference again on reset.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PointDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.lanrolor.emarket.PointDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtmarketplance, "field 'marketplance'");
    target.marketplance = (TextView) view;
  }

  public static void reset(com.lanrolor.emarket.PointDetailActivity target) {
    target.marketplance = null;
  }
}

/*
 * Binds the point-purchase screen's view fields to their layout views by resource id, and clears
 * them again. inject asks the ButterKnife Finder for each view under the given source, then casts
 * it to the field's widget type and stores it on the target. reset nulls the same eleven fields.
 * inject must run before the fields are used, and reset undoes it.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PointBuyActivity$$ViewInjector {
    /**
     * findRequiredView puts the description string in its error when an id is absent from the
     * layout. Each cast must match the widget type the layout declares for that id, or a
     * ClassCastException is thrown.
     */
    public static void inject(ButterKnife.Finder finder, final com.lanrolor.emarket.PointBuyActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.point, "field 'point'");
        target.point = (TextView) view;
        view = finder.findRequiredView(source, R.id.ch1, "field 'ch1'");
        target.ch1 = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.lpoint_pointsum, "field 'lpoint_pointsum'");
        target.lpoint_pointsum = (TextView) view;
        view = finder.findRequiredView(source, R.id.lpoint, "field 'lpoint'");
        target.lpoint = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.lmonay, "field 'lmonay'");
        target.lmonay = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.lmonay_pointpaysum, "field 'lmonay_pointpaysum'");
        target.lmonay_pointpaysum = (TextView) view;
        view = finder.findRequiredView(source, R.id.ch0, "field 'ch0'");
        target.ch0 = (CheckBox) view;
        view = finder.findRequiredView(source, R.id.lpoint_txtpoint, "field 'lpoint_txtpoint'");
        target.lpoint_txtpoint = (TextView) view;
        view = finder.findRequiredView(source, R.id.lmonay_txtpoint, "field 'lmonay_txtpoint'");
        target.lmonay_txtpoint = (TextView) view;
        // The id txtmarketplance feeds the field marketplance, so the description names the field
        // and not the id.
        view = finder.findRequiredView(source, R.id.txtmarketplance, "field 'marketplance'");
        target.marketplance = (TextView) view;
        view = finder.findRequiredView(source, R.id.lmonay_pointpaymonay, "field 'lmonay_pointpaymonay'");
        target.lmonay_pointpaymonay = (TextView) view;
    }

    /**
     * Clears exactly the fields inject sets, so the two lists must change together when a binding
     * is added or removed.
     */
    public static void reset(com.lanrolor.emarket.PointBuyActivity target) {
        target.point = null;
        target.ch1 = null;
        target.lpoint_pointsum = null;
        target.lpoint = null;
        target.lmonay = null;
        target.lmonay_pointpaysum = null;
        target.ch0 = null;
        target.lpoint_txtpoint = null;
        target.lmonay_txtpoint = null;
        target.marketplance = null;
        target.lmonay_pointpaymonay = null;
    }
}

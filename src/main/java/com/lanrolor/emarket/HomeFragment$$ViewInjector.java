/*
 * Looks up the singbut, seconlist and secondpush views in a HomeFragment's layout, stores them in
 * the fragment's fields and wires the two clickable ones to fragment methods; reset clears those
 * fields again.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanrolor.customcontrol.CuListView;

public class HomeFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
        View view;
        // The string names the field and method for the error raised when the id is missing from
        // the layout.
        view = finder.findRequiredView(source, R.id.singbut, "field 'singbut' and method 'singfrom'");
        target.singbut = (ImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.singfrom();
                    }
                });
        target.seconlist = (CuListView) finder.findRequiredView(source, R.id.seconlist, "field 'seconlist'");
        // The secondpush id fills the secondmore field, and its click calls secondmore().
        view = finder.findRequiredView(source, R.id.secondpush, "field 'secondmore' and method 'secondmore'");
        target.secondmore = (TextView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.secondmore();
                    }
                });
    }

    /**
     * Nulls the three bound fields, so inject must run again before they are used.
     */
    public static void reset(HomeFragment target) {
        target.singbut = null;
        target.seconlist = null;
        target.secondmore = null;
    }
}

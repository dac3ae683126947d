/*
 * Butter Knife binding for PhotoAdapter.ViewHolder: inject looks up the view with ID image in
 * source and stores it as imageView, and reset clears that reference.
 */
package com.lanrolor.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lanrolor.emarket.R;

// Generated code from Butter Knife. Do not modify!
public class PhotoAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) view;
  }

  public static void reset(PhotoAdapter.ViewHolder target) {
    target.imageView = null;
  }
}

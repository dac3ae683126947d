/*
 * Binds PointActivity's views and click handlers. inject looks up each id in source through the
 * finder, casts the view into the target's field when one exists, and attaches a click listener
 * that passes the clicked view to the target's method. The description string given to
 * findRequiredView names the field or method, and ButterKnife puts it in the exception thrown when
 * an id is missing from the layout. reset clears only the five fields; the listeners stay on their
 * views. The ids and member names here must match the @InjectView and @OnClick annotations in
 * PointActivity.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PointActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it, and each listener then holds the
   * activity for as long as its view lives.
   */
  public static void inject(ButterKnife.Finder finder, final com.lanrolor.emarket.PointActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlstore, "field 'rlstore' and method 'openrlstore'");
    // The cast throws ClassCastException if the layout declares a different view type for this id.
    target.rlstore = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openrlstore(p0);
        }
      });
    // clicktype gets no listener; it is the container that PointActivity.SetType walks to restyle
    // the type buttons.
    view = finder.findRequiredView(source, R.id.clicktype, "field 'clicktype'");
    target.clicktype = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.txtpay, "field 'txtpay' and method 'openSort'");
    target.txtpay = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.openSort(p0);
        }
      });
    // rlpay gets no click handler here; PointActivity uses its tag to store the chosen payment
    // method.
    view = finder.findRequiredView(source, R.id.rlpay, "field 'rlpay'");
    target.rlpay = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.txtstore, "field 'txtstore'");
    target.txtstore = (TextView) view;
    // There are eight type buttons, from type01 to type09 with no type05. Each forwards to
    // butType, which reads the clicked view's tag, so every one of these views must carry a tag.
    view = finder.findRequiredView(source, R.id.type01, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type02, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type03, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type04, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type06, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type07, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type08, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.type09, "method 'butType'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.butType(p0);
        }
      });
  }

  /**
   * Only the injected fields are nulled, and nothing is unregistered. Listeners set by inject stay
   * on the views, and methods that touch these fields afterwards see null.
   */
  public static void reset(com.lanrolor.emarket.PointActivity target) {
    target.rlstore = null;
    target.clicktype = null;
    target.txtpay = null;
    target.rlpay = null;
    target.txtstore = null;
  }
}

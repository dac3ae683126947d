/*
 * Binds the activity's layout views to its fields, wires their listeners to its handler methods,
 * and later clears those field references. inject must run after the layout is set, because each
 * lookup requires the view to exist in source. reset undoes only the field assignments and leaves
 * the listeners in place. Four text views forward clicks to butClick, the two type radio buttons
 * forward check changes to butGroup, six condition options go to butColor, and the confirm and
 * picture buttons go to butOk and Openpic.
 */
package com.lanrolor.emarket;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

public class SecondhandpushinfoActivity$$ViewInjector {
  /**
   * Each lookup passes a description naming the field and method it serves, which ButterKnife puts
   * in the error it raises when the id is missing from source, so a layout without any of these
   * ids fails here rather than later with a null field. The casts assume the layout's view types
   * match the field types; otherwise a ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.lanrolor.emarket.SecondhandpushinfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rtypeGroup, "field 'rtypeGroup'");
    target.rtypeGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.txtshoptype, "field 'txtshoptype' and method 'butClick'");
    target.txtshoptype = (TextView) view;
    // The single view variable is reused for every lookup, so its listener has to be attached
    // before the variable is reassigned to the next view.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          // Passes the clicked view itself so butClick can branch on its id.
          target.butClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.txttitle, "field 'txttitle'");
    target.txttitle = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtaddress, "field 'txtaddress'");
    target.txtaddress = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtinfoname, "field 'txtinfoname'");
    target.txtinfoname = (EditText) view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.txtcolor, "field 'txtcolor' and method 'butClick'");
    target.txtcolor = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.txtcity, "field 'txtcity' and method 'butClick'");
    target.txtcity = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.txtdescription, "field 'txtdescription'");
    target.txtdescription = (EditText) view;
    view = finder.findRequiredView(source, R.id.radiotype1, "field 'radiotype1' and method 'butGroup'");
    target.radiotype1 = (RadioButton) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        // Forwards both the button and its new state, because unchecking also fires this callback
        // and butGroup must tell the two cases apart.
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1) {
          target.butGroup(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.txttel, "field 'txttel'");
    target.txttel = (EditText) view;
    view = finder.findRequiredView(source, R.id.txtinfotype, "field 'txtinfotype' and method 'butClick'");
    target.txtinfotype = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.radiotype2, "field 'radiotype2' and method 'butGroup'");
    target.radiotype2 = (RadioButton) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1) {
          target.butGroup(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.txtprice, "field 'txtprice'");
    target.txtprice = (EditText) view;
    // color1 through color6 are looked up only to attach listeners and no field holds them, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.color1, "method 'butColor'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butColor(view);
        }
      });
    view = finder.findRequiredView(source, R.id.color2, "method 'butColor'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butColor(view);
        }
      });
    view = finder.findRequiredView(source, R.id.color3, "method 'butColor'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butColor(view);
        }
      });
    view = finder.findRequiredView(source, R.id.color4, "method 'butColor'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butColor(view);
        }
      });
    view = finder.findRequiredView(source, R.id.color5, "method 'butColor'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butColor(view);
        }
      });
    view = finder.findRequiredView(source, R.id.color6, "method 'butColor'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butColor(view);
        }
      });
    // The confirm button's click starts the validate, upload and post chain in the activity.
    view = finder.findRequiredView(source, R.id.butok, "method 'butOk'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.butOk(view);
        }
      });
    view = finder.findRequiredView(source, R.id.openpic, "method 'Openpic'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View view) {
          target.Openpic(view);
        }
      });
  }

  /**
   * Nulls every field that inject assigned so the activity no longer holds its views. Listeners
   * set by inject stay attached to the views, and views bound only for methods are not touched.
   */
  public static void reset(com.lanrolor.emarket.SecondhandpushinfoActivity target) {
    target.rtypeGroup = null;
    target.txtshoptype = null;
    target.txttitle = null;
    target.txtaddress = null;
    target.txtinfoname = null;
    target.loading = null;
    target.txtcolor = null;
    target.txtcity = null;
    target.txtdescription = null;
    target.radiotype1 = null;
    target.txttel = null;
    target.txtinfotype = null;
    target.radiotype2 = null;
    target.txtprice = null;
  }
}

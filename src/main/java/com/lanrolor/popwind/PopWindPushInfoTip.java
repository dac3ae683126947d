/*
 * Shows a centered, focusable prompt over a half-dimmed activity. One button opens
 * SecondPushStatusListActivity and another closes the prompt. The constructor dims the window and
 * shows the popup immediately, and the dismiss listener puts alpha back to full however the popup
 * goes away.
 */
package com.lanrolor.popwind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.lanrolor.emarket.R;
import com.lanrolor.emarket.SecondPushStatusListActivity;

public class PopWindPushInfoTip extends PopupWindow {

	private Activity mcontext;
	private View mMenuView;
	private Button butedirect, butgono;

	public PopWindPushInfoTip(Activity actcontext) {
		super(actcontext);
		WindowManager.LayoutParams lp = actcontext.getWindow()
				.getAttributes();
		lp.alpha = 0.5f;
		actcontext.getWindow().setAttributes(lp);
		this.mcontext = actcontext;
		Show();
	}

	private void Show() {
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popsecondpushinfo, null);
		setContentView(mMenuView);
		setWidth(RadioGroup.LayoutParams.MATCH_PARENT);
		Log.println(Log.INFO, "width", RadioGroup.LayoutParams.WRAP_CONTENT
				+ "");
		setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0);
		this.getBackground().setAlpha(0);
		// Focusable lets the popup take input focus ahead of the activity.
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mcontext.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mcontext.getWindow().setAttributes(lp);
			}
		});

		// The popup is shown before the buttons are looked up; the listeners still work because
		// they are attached to the same inflated view.
		showAtLocation(mMenuView, Gravity.CENTER, 0, 0);
		butedirect = (Button) mMenuView.findViewById(R.id.butedirect);
		butedirect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The prompt stays open while the list activity starts; it is not dismissed here.
				Intent intent=new Intent(mcontext,SecondPushStatusListActivity.class);
				mcontext.startActivity(intent);
			}
		});
		// In this layout the close button's id is butclose, and it is stored in butgono.
		butgono = (Button) mMenuView.findViewById(R.id.butclose);
		butgono.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close(v);
			}
		});
	}

	/**
	 * Resets the window alpha before dismissing, so the activity is undimmed even before the
	 * dismiss listener runs.
	 */
	public void close(View v) {
		WindowManager.LayoutParams lp = mcontext.getWindow().getAttributes();
		lp.alpha = 1f;
		mcontext.getWindow().setAttributes(lp);
		dismiss();
	}

}

/*
 * Shows a bottom-anchored confirmation sheet telling the user that a gift costs the given points
 * plus a cash price and that the order cannot be cancelled. The constructor dims the host
 * activity's window to half alpha and displays the sheet at once. The confirm button only forwards
 * to the listener and leaves dismissal to the caller. The close button, and any other dismissal
 * through the dismiss listener, restores full alpha.
 */
package com.lanrolor.popwind;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.lanrolor.emarket.R;

public class PopWindPointBuyTip extends PopupWindow {

	private Activity mcontext;
	private double price;
	private int point;
	private View mMenuView;
	private Button butclose, butok;
	private TextView toinfo;
	private OnConfirmListener confirmListener;

	public interface OnConfirmListener {
		void onConfirm();
	}

	/**
	 * point and price are only read for the message text; confirmListener must be non-null,
	 * because the confirm button calls it without a check.
	 */
	public PopWindPointBuyTip(Activity actcontext,OnConfirmListener confirmListener, int point, double price) {
		super(actcontext);
		WindowManager.LayoutParams lp = actcontext.getWindow()
				.getAttributes();
		// Dimming happens before Show, so the host already looks faded when the sheet appears.
		lp.alpha = 0.5f;
		actcontext.getWindow().setAttributes(lp);
		this.mcontext = actcontext;
		this.confirmListener = confirmListener;
		this.point = point;
		this.price=price;
		Show();
	}

	private void Show() {
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.poppointbyinfo, null);
		setContentView(mMenuView);
		setWidth(RadioGroup.LayoutParams.MATCH_PARENT);
		Log.println(Log.INFO, "width", RadioGroup.LayoutParams.WRAP_CONTENT
				+ "");
		setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0);
		this.getBackground().setAlpha(0);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mcontext.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				mcontext.getWindow().setAttributes(lp);
			}
		});

		showAtLocation(mMenuView, Gravity.BOTTOM, 0, 0);
		toinfo = (TextView) mMenuView.findViewById(R.id.toinfo);
		// price is a double, so a price of 5 prints as 5.0 in the message.
		toinfo.setText("   该礼品需支付"+point+"积分+"+price+"元，礼品订单一经确认无法取消，请注意操作！");
		butok = (Button) mMenuView.findViewById(R.id.butok);
		butok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmListener.onConfirm();
			}
		});
		butclose = (Button) mMenuView.findViewById(R.id.butclose);
		butclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close(v);
			}
		});
	}

	/**
	 * Restores alpha itself before dismiss; the dismiss listener then sets the same value again.
	 */
	public void close(View v) {
		WindowManager.LayoutParams lp = mcontext.getWindow().getAttributes();
		lp.alpha = 1f;
		mcontext.getWindow().setAttributes(lp);
		dismiss();
	}
}

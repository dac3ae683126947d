/*
 * Shows a payment-choice popup and reports which payment option is checked. Both constructors call
 * powOpenSet, which inflates the alert_dialog layout, wires the close button, the outside-touch
 * dismissal and the pay button, and sets size and focus. The caller's click listener goes only on
 * the GoPay button, so the caller decides what paying does and can call GetPayType from that
 * listener. GetPayType turns the checked radio button's label into 1, 2 or 3.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PayPopWindow extends PopupWindow {
	/**
	 * These five fields are filled only by the five-argument constructor or by their setters, and
	 * nothing in this class reads them except the getters. alipayNameString is set only through
	 * its setter.
	 */
	public Context payContext;// 当前调用的上下文
	public String alipayNameString;// 当前调用支付宝名称
	public String numberString;// 当前调用单号
	public String nameString;// 当前调用单名称
	public String price;// 当前调用单价格
	private RadioGroup group;
	private RadioButton rbButton;
	private View mMenuView;
	private Button cloesWind, GoPay;
	private Context context;

	public Context getPayContext() {
		return payContext;
	}

	public void setPayContext(Context payContext) {
		this.payContext = payContext;
	}

	public String getAlipayNameString() {
		return alipayNameString;
	}

	public void setAlipayNameString(String alipayNameString) {
		this.alipayNameString = alipayNameString;
	}

	public String getNumberString() {
		return numberString;
	}

	public void setNumberString(String numberString) {
		this.numberString = numberString;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * This form leaves all order fields null; the Activity is still needed to reach the layout
	 * inflater.
	 */
	public PayPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		powOpenSet(context, itemsOnClick);
	}

	/**
	 * @功能说明 支付选择对话框
	 * @param numberString
	 */
	public PayPopWindow(Activity context, View.OnClickListener itemsOnClick,
			String numberString, String nameString, String price) {
		super(context);
		this.context = context;
		// Order fields are stored before powOpenSet runs, though powOpenSet reads none of them.
		setPayContext(context);
		setNumberString(numberString);
		setNameString(nameString);
		setPrice(price);
		powOpenSet(context, itemsOnClick);
	}

	/**
	 * @功能说明 pow 设置
	 * @param context
	 * @param itemsOnClick
	 */
	private void powOpenSet(Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the XML root's layout params, so the popup's size
		// comes only from setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		GoPay = (Button) mMenuView.findViewById(R.id.GoPay);
		cloesWind = (Button) mMenuView.findViewById(R.id.cloesWind);
		group = (RadioGroup) mMenuView.findViewById(R.id.rGroup);
		// 关闭按钮使窗口消失
		cloesWind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置Payview
		this.setContentView(mMenuView);
		// 设置宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 使其聚焦
		this.setFocusable(true);
		// 点击内容区域上方时关闭窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is measured from laoutbg's parent while getY is measured from mMenuView,
				// so the check only holds if laoutbg sits directly inside mMenuView. For example,
				// if its top is 300, a release at y=120 dismisses and one at y=450 does not.
				int height = mMenuView.findViewById(R.id.laoutbg).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}

				// Returning true consumes every touch on the root view, including down and move
				// events.
				return true;
			}
		});
		// 设置单击事件
		GoPay.setOnClickListener(itemsOnClick);

	}

	/**
	 * @功能说明 获取支付类型 支付宝1 线下支付2 其他3
	 * @return
	 */
	public int GetPayType() {
		int pID = group.getCheckedRadioButtonId();
		// The checked button is found by id inside the inflated view, and the result depends on
		// its visible text, so renaming a label in the layout changes the returned type.
		rbButton = (RadioButton) mMenuView.findViewById(pID);
		// Any label other than the two compared below leaves the result at 3.
		int paytype = 3;
		if (rbButton.getText().toString().equals("支付宝")) {
			paytype = 1;
		}
		if (rbButton.getText().toString().equals("线下支付")) {
			paytype = 2;
		}

		return paytype;
	}

}

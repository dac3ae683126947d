/*
 * Shows a centered sign-in dialog over a half-dimmed activity, with the awarded point count in
 * large type followed by smaller text from the much_score_int string. Its single button calls
 * close, which reports the points to the listener, restores full window alpha and dismisses.
 */
package com.lanrolor.popwind;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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
import com.lanrolor.sing.ResolutionUtil;
import com.lanrolor.sing.StringUtil;

public class SignDialogPopWind extends PopupWindow {

	private Activity mcontext;
	private View mMenuView;
	private Button butedirect;
	private int point;
	private OnConfirmListener listener;
	private ResolutionUtil resolutionUtil;

	/**
	 * ResolutionUtil is fetched before Show because Show uses it to size the text spans.
	 */
	public SignDialogPopWind(Activity actcontext,
			OnConfirmListener listener,int point) {
		super(actcontext);
		WindowManager.LayoutParams lp = actcontext.getWindow().getAttributes();
		lp.alpha = 0.5f;
		actcontext.getWindow().setAttributes(lp);
		this.mcontext = actcontext;
		this.listener=listener;
		this.point=point;
		resolutionUtil=ResolutionUtil.getInstance();
		Show();
	}

	private void Show() {
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popsingform, null);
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
			}
		});
		TextView tvScoreNumber = (TextView) mMenuView.findViewById(R.id.dialog_sign_tv_score_number);
		// The first scoreLength characters take the large span and the rest of the string takes
		// the small one.
		int scoreLength = StringUtil.getStringLength(point);
		String numberStr = String.format(mcontext.getResources()
				.getString(R.string.much_score_int), point);
		SpannableString spannableString = new SpannableString(numberStr);
		try {
			// Any exception while setting the spans is only logged, and the text is still set
			// without the spans that failed.
			spannableString.setSpan(
					new AbsoluteSizeSpan(resolutionUtil.formatVertical(120)), 0,
					scoreLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(
					new AbsoluteSizeSpan(resolutionUtil.formatVertical(39)), scoreLength,
					numberStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
			Log.d("tag", e.toString());
		}
		tvScoreNumber.setText(spannableString);
			

		showAtLocation(mMenuView, Gravity.CENTER, 0, 0);
		butedirect = (Button) mMenuView.findViewById(R.id.dialog_sign_btn_sure);
		butedirect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The only button both confirms and closes, so confirming is the one path that
				// reports points.
				close();
			}
		});
	}
	/**
	 * Notifies the listener first, then restores alpha and dismisses; the listener must be
	 * non-null.
	 */
	public void close() {
		listener.onConfirm(point);
		WindowManager.LayoutParams lp = mcontext.getWindow().getAttributes();
		lp.alpha = 1f;
		mcontext.getWindow().setAttributes(lp);
		dismiss();
	}

	/**
	 * Receives the same point value the dialog was built with.
	 */
	public interface OnConfirmListener{
		void onConfirm(int point);
	}
}

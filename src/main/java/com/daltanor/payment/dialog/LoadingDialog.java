/*
 * Shows a wait screen with no buttons: a logo, a green-tinted spinning progress bar and a short
 * message, stacked vertically in a dark gray box. It closes only when code dismisses it or when
 * the base's back-key handling cancels it; lock() on the base stops back presses from doing so.
 * setMessage replaces the default text.
 */
package com.daltanor.payment.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltanor.payment.callback.PaymentFlowListener;
import com.daltanor.payment.ui.LogoProvider;
import com.daltanor.payment.ui.TextViewStyle;
import com.daltanor.payment.util.DisplayScaler;

public final class LoadingDialog extends PaymentDialog {
	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private TextView messageView;

	/**
	 * Ids let RelativeLayout chain the views: the progress bar sits below the logo and the message
	 * below the progress bar; without them the BELOW rules would have nothing to refer to.
	 */
	private int progressId = 0x7F875898;
	private ImageView logoView;
	private int logoId = 0x7F786854;

	public LoadingDialog(final Context context, final PaymentFlowListener listener) {
		super(context, listener);

		// Both features are requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setBackgroundColor(TextViewStyle.COLOR_DARK_GRAY);

		// Logo
		logoView = new ImageView(context);
		logoView.setImageBitmap(new LogoProvider().getLogo());
		RelativeLayout.LayoutParams imageLp =
				new RelativeLayout.LayoutParams(DisplayScaler.dpToPx(TextViewStyle.WIDTH_215), DisplayScaler.dpToPx(TextViewStyle.HEIGHT_39));
		imageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		logoView.setId(logoId);
		imageLp.topMargin = DisplayScaler.dpToPx(20);
		mainLayout.addView(logoView, imageLp);

		// Add the progress bar to spin
		progressBar = new ProgressBar(context);
		progressBar.setId(progressId);
		RelativeLayout.LayoutParams progresslayoutParams = new RelativeLayout.LayoutParams(DisplayScaler.dpToPx(60), DisplayScaler.dpToPx(60));
		progresslayoutParams.topMargin = DisplayScaler.dpToPx(15);
		progresslayoutParams.addRule(RelativeLayout.BELOW, logoView.getId());
		progresslayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// SRC_IN keeps the spinner's shape but paints it entirely in the green color.
		progressBar.getIndeterminateDrawable().setColorFilter(TextViewStyle.COLOR_GREEN, PorterDuff.Mode.SRC_IN);
		mainLayout.addView(progressBar, progresslayoutParams);

		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextViewStyle.TEXT_SIZE_14);
		messageView.setTextColor(TextViewStyle.COLOR_LIGHT_GRAY);
		messageView.setText("Please wait.");
		RelativeLayout.LayoutParams filelayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		filelayoutParams.topMargin = DisplayScaler.dpToPx(15);
		filelayoutParams.addRule(RelativeLayout.BELOW, progressBar.getId());
		filelayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		filelayoutParams.bottomMargin = DisplayScaler.dpToPx(10);
		mainLayout.addView(messageView, filelayoutParams);

		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(DisplayScaler.dpToPx(TextViewStyle.WIDTH_322), RelativeLayout.LayoutParams.WRAP_CONTENT);
		setContentView(mainLayout, mainLayoutParams);

		// Tapping outside the box never closes it, so the wait screen stays until it is dismissed
		// or cancelled by back.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Overwrites the "Please wait." text set in the constructor.
	 */
	public final void setMessage(final String message) {
		this.messageView.setText(message);
	}
}

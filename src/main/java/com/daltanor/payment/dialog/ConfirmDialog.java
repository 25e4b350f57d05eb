/*
 * Shows a modal prompt with a logo, a message and YES/NO buttons, and reports the choice to the
 * PaymentFlowListener held by the PaymentDialog base. The constructor builds the whole view tree
 * in code, sizing everything in dp through DisplayScaler, and wires both buttons to this dialog's
 * onClick. A click calls onOk or onCancel and then dismisses. The back key goes to the base's
 * BackKeyListener, which can also report a cancel.
 */
package com.daltanor.payment.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltanor.payment.callback.PaymentFlowListener;
import com.daltanor.payment.ui.ButtonDrawables;
import com.daltanor.payment.ui.LogoProvider;
import com.daltanor.payment.ui.TextViewStyle;
import com.daltanor.payment.util.DisplayScaler;

public final class ConfirmDialog extends PaymentDialog implements View.OnClickListener {

	private LinearLayout buttonLayout;
	private TextView messageView;
	private TextView yesButton;
	private TextView noButton;
	/**
	 * View id given to the message so the button row can be placed below it with
	 * RelativeLayout.BELOW, which needs an id to refer to.
	 */
	private int messageId = 0x7F876485;
	private ImageView logoView;

	/**
	 * Values for the buttons argument: only YES_ONLY hides the NO button; any other value, YES_NO
	 * included, shows both.
	 */
	public static String YES_ONLY = "1";
	public static String YES_NO = "2";

	public ConfirmDialog(final Context context, final PaymentFlowListener listener, final String message, final String buttons) {
		super(context, listener);

		// Window features must be requested before setContentView, which runs at the end of the
		// constructor, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// A transparent window background lets only the dark gray layout show, while the dim flag
		// shades the screen behind it.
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
		imageLp.topMargin = DisplayScaler.dpToPx(20);
		mainLayout.addView(logoView, imageLp);

		// Some text explain what to do with this dialog
		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextViewStyle.TEXT_SIZE_14);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		messageView.setId(messageId);
		messageView.setText(message);
		RelativeLayout.LayoutParams messageLp =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin pushes the message below the logo, since both are placed from the top of
		// the same layout.
		messageLp.topMargin = DisplayScaler.dpToPx(80);
		messageLp.leftMargin = DisplayScaler.dpToPx(10);
		messageLp.rightMargin = DisplayScaler.dpToPx(10);
		messageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLayout.addView(messageView, messageLp);

		// Layout contains buttons
		buttonLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = DisplayScaler.dpToPx(15);
		layoutParams.addRule(RelativeLayout.BELOW, messageView.getId());
		layoutParams.bottomMargin = DisplayScaler.dpToPx(10);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Add spacing first
		View space1 = new View(context);
		LinearLayout.LayoutParams space1Lp = new LinearLayout.LayoutParams(0, 0);
		space1Lp.weight = 1;
		buttonLayout.addView(space1, space1Lp);

		noButton = new TextView(context);
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(DisplayScaler.dpToPx(73), DisplayScaler.dpToPx(30));
		lp.rightMargin = DisplayScaler.dpToPx(5);
		noButton.setLayoutParams(lp);
		noButton.setText("NO");
		noButton.setTypeface(TextViewStyle.loadTypeface(context, TextViewStyle.FONT_FILE_SEMIBOLD));
		TextViewStyle.applyDefaultStyle(noButton);
		noButton.setBackgroundDrawable(ButtonDrawables.createSecondaryButtonDrawable());
		// GONE rather than INVISIBLE takes the button out of the layout, so the YES button alone
		// ends up centered between the spacers.
		noButton.setVisibility(YES_ONLY.equals(buttons) ? View.GONE : View.VISIBLE);
		buttonLayout.addView(noButton);

		yesButton = new TextView(context);
		LinearLayout.LayoutParams yesLayoutParams = new LinearLayout.LayoutParams(DisplayScaler.dpToPx(73), DisplayScaler.dpToPx(30));
		yesButton.setLayoutParams(yesLayoutParams);
		yesButton.setText("YES");
		yesButton.setTypeface(TextViewStyle.loadTypeface(context, TextViewStyle.FONT_FILE_SEMIBOLD));
		TextViewStyle.applyDefaultStyle(yesButton);
		buttonLayout.addView(yesButton);

		// Add spacing at the end
		View space2 = new View(context);
		LinearLayout.LayoutParams space2Lp = new LinearLayout.LayoutParams(0, 0);
		space2Lp.weight = 1;
		buttonLayout.addView(space2, space2Lp);

		mainLayout.addView(buttonLayout, layoutParams);

		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(DisplayScaler.dpToPx(TextViewStyle.WIDTH_322), LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(mainLayout, mainLayoutParams);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	public final void setYesText(final String yestext) {
		this.yesButton.setText(yestext);
  	}

	private void setNoText(final String notext) {
		this.noButton.setText(notext);
	}

	/**
	 * Calls onOk for YES or onCancel for NO, skipping the call when there is no listener, and
	 * dismisses in either case.
	 */
	@Override
	public final void onClick(final View v) {
		if (v.equals(yesButton) && listener != null) {
			listener.onOk();
		} else if (v.equals(noButton) && listener != null) {
			listener.onCancel();
		}
		dismiss();
	}
}

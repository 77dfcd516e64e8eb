/*
 * Builds, but does not show, a premium-upgrade prompt for annotations from a custom layout: a
 * title, a message that embeds the account's annotation limit, an upgrade button that opens the
 * premium flow tagged "highlights", and a "maybe later" button that only dismisses.
 */
package com.garlelio.app.reader.annotation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.owen.AgainPro.R;
import com.garlelio.app.App;
import com.garlelio.sdk.user.UserSession;

/**
 * Dialog encouraging a premium upgrade for annotations.
 */
public final class AnnotationUpsellDialog {

	public static Dialog create(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_annotations_premium_upgrade, null);

		// The dialog is created before the buttons are wired so that both click handlers can
		// capture it and dismiss it.
		final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
				.setView(view)
				.create();

		((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.lb_annotations_upsell_t);
		((TextView)view.findViewById(R.id.dialog_message)).setText(
				context.getString(R.string.lb_annotations_upsell_m, UserSession.getAccountStatus().getAnnotationLimit()));
		TextView positive = ((TextView)view.findViewById(R.id.positive_button));
		positive.setText(R.string.lb_annotations_upsell_cta);
		positive.setOnClickListener(v -> {
			App.getPremium().openPremium(context, "highlights");
			dialog.dismiss();
		});
		TextView negative = ((TextView)view.findViewById(R.id.negative_button));
		negative.setText(R.string.ac_maybe_later);
		negative.setOnClickListener(v -> {
			dialog.dismiss();
		});

		// Callers must show the returned dialog themselves.
		return dialog;
	}
}

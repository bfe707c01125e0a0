/*
 * Runs a two-step dialog that cannot be cancelled: it first shows the policy and terms text with
 * tappable links, and after the user accepts it swaps its texts in place to the GDPR strings. Both
 * buttons share listeners that check gdprMode to learn which step is showing. In the first step,
 * accepting stores the policy as accepted and declining hands off to PrivacyHelper. In the second
 * step, either button posts a ConsentHelper.ConsentEvent on the EventBus and dismisses the dialog.
 */
package com.privolor.keyboard.theme.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.PrivacyHelper;

public class GdprAndPolicyDialog extends DialogFragment {

    private String appName;
    private TextView positiveButton, negativeButton, policyText, titleText, byClickingText;
    private Context context;
    /**
     * True while the policy step is showing; only bindGdprTexts changes it, setting it to false,
     * so the switch happens once per dialog instance.
     */
    private boolean gdprMode = true;

    private void bindGdprTexts() {
        positiveButton.setText(getResources().getString(R.string.gdpr_pozitive));
        negativeButton.setText(getResources().getString(R.string.gdpr_negative));
        policyText.setText(getResources().getString(R.string.gdpr_text));
        titleText.setText(getResources().getString(R.string.gdpr_title));
        gdprMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_layout, container);
        // The window setup only applies when the fragment is shown as a dialog. The no-title
        // feature has to be requested before the dialog's content is set, and with both outside
        // touches and back disabled the user can only leave through a button.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        context = view.getContext();
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();

        positiveButton = view.findViewById(R.id.pozitive_button);
        negativeButton = view.findViewById(R.id.negative_button);
        policyText = view.findViewById(R.id.all_text);
        titleText = view.findViewById(R.id.title);
        byClickingText = view.findViewById(R.id.by_clicking);

        positiveButton.setText(getResources().getString(R.string.policy_pozitive));
        negativeButton.setText(getResources().getString(R.string.policy_negative));
        // The title is the installed app's label, a space, then the policy_title string.
        titleText.setText(appName + " " + getResources().getString(R.string.policy_title));

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.policy_text));
        // Each link span opens its page in whatever app handles ACTION_VIEW; the exception is
        // swallowed so that a device with no handler leaves the dialog open instead of crashing.
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.app-site.example/privacy-policy"));
                    startActivity(i);
                } catch (Exception e) {
                    // ignore
                }}

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the link color set by the base span but drops the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan termClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.app-site.example/terms"));
                    startActivity(i);
                } catch (Exception e) {
                    // ignore
                }}

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Span bounds are fixed character offsets into policy_text (20 to 34 and 39 to 55, end
        // exclusive). Every translation must place the two link words at those positions and be at
        // least 55 characters long, or setSpan throws.
        spannableString.setSpan(privacyClickableSpan, 20, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(termClickableSpan, 39, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        policyText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not route taps to the clickable spans.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        bindButtonListeners(view);

        return view;
    }

    private void bindButtonListeners(View view) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gdprMode) {
                    bindGdprTexts();
                    byClickingText.setVisibility(View.INVISIBLE);
                    // The policy acceptance is saved at the first step, whatever the answer to the
                    // second step turns out to be.
                    ConsentHelper.setPolicyAccepted(context, true);
                } else {
                    // Listeners on the EventBus learn the answer from the event's granted flag;
                    // the dialog itself stores no ads consent.
                    EventBus.getInstance().post(new ConsentHelper.ConsentEvent(true));
                    dismiss();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gdprMode) {
                    // In the policy step the dialog is not dismissed here; what happens next is
                    // left to PrivacyHelper.
                    PrivacyHelper.onPolicyDeclined(getContext());
                } else {
                    EventBus.getInstance().post(new ConsentHelper.ConsentEvent(false));
                    dismiss();
                }
            }
        });
    }
}

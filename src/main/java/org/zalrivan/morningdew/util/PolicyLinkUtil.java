/*
 * Builds text with underlined clickable spans that open the terms-of-use or privacy-policy page
 * for the saved locale, and shows non-cancelable themed dialogs. The link builders format a string
 * resource with the link labels as arguments, find each label in the result and attach a span. The
 * dialog helpers inflate a shared layout, set linked text with LinkMovementMethod so taps reach
 * the spans, and route buttons to caller listeners.
 */
package org.zalrivan.morningdew.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild;

// Resource ids are referenced by their generated values
public class PolicyLinkUtil {
    public static CharSequence getPrivacyPolicyText(Context context) {
        // Passes the same label resource that getTermsLinkText uses.
        return buildOneLinkText(context, 2131886113, 2131886127);
    }

    public static CharSequence buildTwoLinkText(final Context context, int textResId) {
        ClickableSpan termsSpan = new ClickableSpan() {
            // Redraws the view, then opens the terms page for the current locale.
            public void onClick(View view) {
                view.invalidate();
                LinkOpener.openUrl(PolicyLinkUtil.getTermsOfUseUrl());
            }

            // Overriding without calling the superclass leaves the text in its normal colour
            // instead of the link colour; only an underline is added and any shadow removed.
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(true);
                textPaint.clearShadowLayer();
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            public void onClick(View view) {
                view.invalidate();
                LinkOpener.openUrl(PolicyLinkUtil.getPrivacyPolicyUrl());
            }

            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(true);
                textPaint.clearShadowLayer();
            }
        };
        String termsLabel = context.getString(2131886114);
        String privacyLabel = context.getString(2131886112);
        // The resource takes two format arguments; each label is then found with indexOf, which
        // takes its first occurrence, so a label that also appears earlier in the text gets its
        // span there. A label absent from the result gives -1, and setSpan throws for a negative
        // start.
        String text = context.getString(textResId, new Object[]{termsLabel, privacyLabel});
        int termsIndex = text.indexOf(termsLabel);
        int privacyIndex = text.indexOf(privacyLabel);
        SpannableString spannableString = new SpannableString(text);
        // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE; the end is start plus label length, so a
        // 14-character label at index 20 spans 20 to 34.
        spannableString.setSpan(termsSpan, termsIndex, termsLabel.length() + termsIndex, 18);
        spannableString.setSpan(privacySpan, privacyIndex, privacyLabel.length() + privacyIndex, 18);
        return (Spannable) TextUtils.concat(new CharSequence[]{spannableString});
    }

    public static CharSequence buildOneLinkText(Context context, int textResId, int linkResId) {
        ClickableSpan privacySpan = new ClickableSpan() {
            public void onClick(View view) {
                view.invalidate();
                LinkOpener.openUrl(PolicyLinkUtil.getPrivacyPolicyUrl());
            }

            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(true);
                textPaint.clearShadowLayer();
            }
        };
        String linkLabel = context.getString(linkResId);
        // Same lookup with a single argument; the span opens the privacy-policy page whatever
        // label resource is passed.
        String text = context.getString(textResId, new Object[]{linkLabel});
        int indexOf = text.indexOf(linkLabel);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(privacySpan, indexOf, linkLabel.length() + indexOf, 18);
        return TextUtils.concat(new CharSequence[]{spannableString});
    }

    public static String getPrivacyUrl() {
        return getPrivacyPolicyUrl();
    }

    public static String getTermUrl() {
        return getTermsOfUseUrl();
    }

    public static String getPrivacyPolicyUrl() {
        // The saved locale code becomes the file-name suffix, so a code of en ends the name in
        // -en.html.
        return "https://app.legal.example/term/privacy-policy-" + LocaleUtil.getSavedLocaleCode() + ".html";
    }

    public static CharSequence getAgreementLinkText(Context context) {
        return buildOneLinkText(context, 2131886423, 2131886422);
    }

    public static CharSequence getLinkedText(Context context) {
        return buildTwoLinkText(context, 2131886481);
    }

    public static CharSequence getTermsLinkText(Context context) {
        return buildOneLinkText(context, 2131886128, 2131886127);
    }

    public static String getTermsOfUseUrl() {
        return "https://app.legal.example/term/terms-of-use-" + LocaleUtil.getSavedLocaleCode() + ".html";
    }

    private static void handlePrivacyPositive(DialogInterface.OnClickListener onClickListener, MaterialDialog dialog, DialogAction action) {
        // Passes which = 0 and does not dismiss the dialog itself; the listener must be non-null
        // because it is called without a check.
        onClickListener.onClick(dialog, 0);
    }

    private static void handlePrivacyNegative(DialogInterface.OnClickListener onClickListener, MaterialDialog dialog, DialogAction action) {
        // Dismisses first, then reports which = 2 if a listener was given.
        dialog.dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(dialog, 2);
        }
    }

    private static void handleTermsPositive(DialogInterface.OnClickListener onClickListener, MaterialDialog dialog, DialogAction action) {
        onClickListener.onClick(dialog, 0);
    }

    /**
     * Dismisses, then forwards DialogAction.NEGATIVE to the optional callback.
     */
    private static void handleTermsNegative(MaterialDialog.SingleButtonCallback callback, MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        if (callback != null) {
            callback.onClick(dialog, DialogAction.NEGATIVE);
        }
    }

    public static void showConfirmDialog(Context context, MaterialDialog.SingleButtonCallback positiveCallback, MaterialDialog.SingleButtonCallback negativeCallback) {
        // cancelable(false) blocks back-press and outside-touch dismissal, so the user must answer
        // with a button.
        new ThemeAlertDialogBuild(context).title(2131886477).content(2131886475).positiveText(2131886476).onPositive(positiveCallback).negativeText(2131886109).onNegative(negativeCallback).cancelable(false).show();
    }

    public static void showInfoDialog(Context context, MaterialDialog.SingleButtonCallback positiveCallback, MaterialDialog.SingleButtonCallback negativeCallback) {
        new ThemeAlertDialogBuild(context).content(2131886465).positiveText(2131886474).onPositive(positiveCallback).negativeText(2131886109).onNegative(negativeCallback).cancelable(false).show();
    }

    public static void showPrivacyDialog(Context context, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        // Inflated with a null parent, so the dialog's custom-view container holds it instead of a
        // parent layout.
        View inflate = LayoutInflater.from(context).inflate(2131558504, null);
        TextView textView = (TextView) inflate.findViewById(2131362813);
        textView.setText(getPrivacyPolicyText(context));
        // LinkMovementMethod is what lets taps reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        new ThemeAlertDialogBuild(context).customView(inflate, false).positiveText(context.getResources().getString(2131886108)).negativeText(context.getResources().getString(2131886109)).onPositive((dialog, action) -> handlePrivacyPositive(onClickListener, dialog, action)).onNegative((dialog, action) -> handlePrivacyNegative(onClickListener2, dialog, action)).cancelable(false).show();
    }

    public static void showTermsDialog(Context context, DialogInterface.OnClickListener onClickListener, MaterialDialog.SingleButtonCallback negativeCallback) {
        View inflate = LayoutInflater.from(context).inflate(2131558504, null);
        TextView textView = (TextView) inflate.findViewById(2131362813);
        // Uses the two-link text so both labels are clickable; unlike showPrivacyDialog, the
        // negative side takes a MaterialDialog callback.
        textView.setText(buildTwoLinkText(context, 2131886115));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        new ThemeAlertDialogBuild(context).customView(inflate, false).positiveText(context.getResources().getString(2131886108)).negativeText(context.getResources().getString(2131886109)).onPositive((dialog, action) -> handleTermsPositive(onClickListener, dialog, action)).onNegative((dialog, action) -> handleTermsNegative(negativeCallback, dialog, action)).cancelable(false).show();
    }
}

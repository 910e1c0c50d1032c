/*
 * Builds a dialog whose layout is at least the given width less 120 pixels. Both actions first
 * clear the "showDismissNotify" pref. The trial button starts a six-month purchase through
 * PremiumPurchaser and leaves the dialog open. The exit text dismisses the dialog, opens
 * MainActivity over a cleared task and finishes the onboarding activity. A non-empty "link" extra
 * on the onboarding intent is carried on to the main screen.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.onboarding_activity.PremiumPurchaser;

import height.increase.home.exercise.R;

// Shown on back during onboarding when a free trial is offered: start the trial, or leave onboarding for the main screen.
public class OnboardingExitDialog extends Dialog {
    Activity activity;
    int width;

    public OnboardingExitDialog(Context context, Activity activity, int width) {
        super(context);
        this.activity = activity;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_onboarding_exit);
        // The width is in pixels as the caller passes it; for example, 1080 gives a minimum of
        // 960.
        findViewById(R.id.exitDialogLayout).setMinimumWidth(width - 120);
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        Button trialButton = findViewById(R.id.buttonTrial);
        trialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefs.edit().putBoolean("showDismissNotify", false).apply();
                    // The product id comes from the "six_month_premiumId" pref, with a built-in
                    // default when none is stored. Any exception from starting the purchase is
                    // only logged, so the dialog stays usable.
                    new PremiumPurchaser(activity, activity).purchase(activity, prefs.getString("six_month_premiumId", "6month_premium_ios4"), "6month");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView exitText = findViewById(R.id.tvExit);
        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the activity finishes, so the dialog's window is not left
                // attached to a finishing activity.
                dismiss();
                prefs.edit().putBoolean("showDismissNotify", false).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                String link = activity.getIntent().getStringExtra("link");
                // Only a non-empty link is forwarded; both null and "" leave the intent without
                // the extra.
                if (link != null && !link.isEmpty()) {
                    intent.putExtra("link", link);
                }
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}

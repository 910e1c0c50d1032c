// Stand-in for com.aravind.onetimepurchase's offer screen (not served here): shows the one-time premium offer; with no Play Store here a purchase is not possible and the user stays unpaid.
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PremiumOneTime extends Activity {
    public interface NotificationListener {
        void scheduleNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView offer = new TextView(this);
        offer.setText("One-time offer: get premium at a special price");
        layout.addView(offer);
        Button buy = new Button(this);
        buy.setText("Buy now");
        buy.setOnClickListener(v -> Toast.makeText(this, "Purchase not available", Toast.LENGTH_SHORT).show());
        layout.addView(buy);
        Button close = new Button(this);
        close.setText("No thanks");
        close.setOnClickListener(v -> onBackPressed());
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finish();
        if (OneTimePurchaseSetup.closeListener != null) OneTimePurchaseSetup.closeListener.onClose(this);
    }
}

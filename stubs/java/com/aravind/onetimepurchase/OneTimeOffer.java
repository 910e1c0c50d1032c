// Stand-in for com.aravind.onetimepurchase (not served here): the one-time offer's close callback.
package com.aravind.onetimepurchase;

import android.content.Context;

public class OneTimeOffer {
    public interface CloseListener {
        void onClose(Context context);
    }
}

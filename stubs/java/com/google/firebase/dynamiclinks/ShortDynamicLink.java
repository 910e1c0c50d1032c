// Stand-in for Firebase Dynamic Links' ShortDynamicLink (not served here): the result type of a short-link task, which always fails now.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}

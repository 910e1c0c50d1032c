// Stand-in for Firebase Dynamic Links' DynamicLink (service shut down): the long link is composed locally from the parameters; a short link task fails.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String prefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.prefix = "https://" + domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            String longLink = prefix + "/?link=" + Uri.encode(String.valueOf(link));
            if (androidParameters != null && androidParameters.minimumVersion > 0) {
                longLink += "&amv=" + androidParameters.minimumVersion;
            }
            return new DynamicLink(Uri.parse(longLink));
        }

        /**
         * In this stub the task is always failed at once and no request is sent, unlike the
         * library, which asks the Dynamic Links service to shorten the link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.forException(new IllegalStateException("Firebase Dynamic Links service has been shut down"));
        }
    }

    public static class AndroidParameters {
        final int minimumVersion;

        AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }
}

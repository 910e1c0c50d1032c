/*
 * Compiled regexes for deep-link path prefixes; splitting a link on one leaves the remainder after
 * the prefix at index 1.
 */
package app.shared;

import java.util.regex.Pattern;

// Deep-link prefixes; split(url)[1] is the rest of the link after the prefix.
public class UrlPatterns {
    public static final Pattern referralPattern = Pattern.compile("deeplink\\.example/referralurl/");
    public static final Pattern sharePattern = Pattern.compile("deeplink\\.example/share/");
    /**
     * The /? makes the slash before this segment optional, so the segment may follow the host
     * directly; the new-share and open-externally patterns allow the same.
     */
    public static final Pattern speakPattern = Pattern.compile("deeplink\\.example/?speakwithcallback/");
    public static final Pattern newSharePattern = Pattern.compile("deeplink\\.example/?newshare/");
    public static final Pattern categoryPattern = Pattern.compile("deeplink\\.example/category/");
    public static final Pattern articlePattern = Pattern.compile("deeplink\\.example/article/");
    public static final Pattern openUrlPattern = Pattern.compile("deeplink\\.example/openurl/");
    public static final Pattern openUrl2Pattern = Pattern.compile("deeplink\\.example/openurl2/");
    public static final Pattern openUrlExternallyPattern = Pattern.compile("deeplink\\.example/?openurlexternally/");
}

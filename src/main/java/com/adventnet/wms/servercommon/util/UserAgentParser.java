/*
 * Turns a User-Agent header into six immutable labels using plain substring tests. parse
 * lowercases the input once and runs detectOS first, because detectOSVersion and getDevice branch
 * on its label. It detects the browser before detectBrowserVersion, which reads version digits
 * from the raw, case-preserved string. Each detector walks an ordered chain of token checks where
 * the first hit wins, and the Utils helpers return "" rather than failing. No detector returns
 * null, and the constructor maps missing versions to "", so every getter returns a non-null value.
 */
package com.adventnet.wms.servercommon.util;

import com.adventnet.wms.common.CommonUtil;

/**
 * A best-effort HTTP User-Agent parser.
 *
 * Detects:
 *  - Operating System
 *  - OS version (best-effort)
 *  - Architecture (x86/x86_64/ARM)
 *  - Device class (iOS/Android/Windows/macOS/Linux/etc.)
 *  - Browser
 *  - Browser version (best-effort)
 *
 * This parser is heuristic-based and not a replacement for a full UA database,
 * but is robust and safe for general telemetry use.
 */
public final class UserAgentParser {

    /* =========================
       Fields
       ========================= */

    private final String os;
    /**
     * Version fields hold "" when undetected, while the label fields hold "unknown"; all are set
     * once in the constructor.
     */
    private final String osVersion;
    private final String device;
    private final String browser;
    private final String browserVersion;
    private final String architecture;

    /* =========================
       Factory
       ========================= */

    /**
     * Parses the provided User-Agent string.
     * Never returns null fields. Unknowns are represented as "unknown" or "".
     */
    public static UserAgentParser parse(String userAgent) {
        // A null header becomes "", so every detector below falls through to its "unknown" or ""
        // result instead of throwing.
        final String ua = Utils.safeLower(userAgent);

        // The OS label must be computed first: the OS version and device lookups switch on exact
        // label strings such as "macOS" or "Android".
        final String os = detectOS(ua);
        final String osVersion = detectOSVersion(ua, os);
        final String architecture = detectArchitecture(ua);
        final String device = getDevice(os);
        final String browser = detectBrowser(ua);
        // The raw header is passed alongside the lowercase copy because the version tokens below
        // are matched case-sensitively, e.g. "Chrome/" rather than "chrome/".
        final String browserVersion = detectBrowserVersion(ua, userAgent, browser);

        return new UserAgentParser(os, osVersion, architecture, device, browser, browserVersion);
    }

    private UserAgentParser(String os,
                            String osVersion,
                            String architecture,
                            String device,
                            String browser,
                            String browserVersion) {
        // Labels fall back to "unknown" and versions to "", so getBrowserAndVersion and the
        // switch-based predicates can rely on non-null fields.
        this.os = Utils.nonNullOrUnknown(os);
        this.osVersion = Utils.nonNullOrEmpty(osVersion);
        this.architecture = Utils.nonNullOrUnknown(architecture);
        this.device = Utils.nonNullOrUnknown(device);
        this.browser = Utils.nonNullOrUnknown(browser);
        this.browserVersion = Utils.nonNullOrEmpty(browserVersion);
    }

    /* =========================
       OS Detection (order matters)
       ========================= */

    private static String detectOS(String ua) {
        // Native Windows App
        if ("win".equals(ua)) return "Windows_App";

        // Windows family
        if (Utils.contains(ua, "windows phone")) return "Windows Phone";
        // "windows phone" is tested on the line above because a phone UA also contains "windows"
        // and would otherwise be labelled desktop Windows.
        if (Utils.contains(ua, "windows")) return "Windows";

        // Apple mobile (iPhone browsers often contain "like Mac OS X")
        if (Utils.contains(ua, "iphone") || Utils.contains(ua, "ipad") || Utils.contains(ua, "ipod")) return "iOS";

        // macOS
        if (Utils.contains(ua, "mac os x") || Utils.contains(ua, "macintosh")) return "macOS";

        // Android
        if (Utils.contains(ua, "android")) return "Android";

        // Linux / BSD families
        if (Utils.contains(ua, "linux")) return "Linux";
        // Android is tested before this because Android UAs also carry "linux"; "x11" alone,
        // without "linux", is labelled Unix.
        if (Utils.contains(ua, "x11")) return "Unix";

        return "unknown";
    }

    /* =========================
       OS Version Detection
       ========================= */

    private static String detectOSVersion(String ua, String os) {
        // An empty header has no tokens to search, so the switch is skipped.
        if (ua.isEmpty()) return "";

        try {
            switch (os) {
                case "Windows": {
                    if (Utils.contains(ua, "windows nt 10.0")) return "10";
                    if (Utils.contains(ua, "windows nt 6.3")) return "8.1";
                    if (Utils.contains(ua, "windows nt 6.2")) return "8";
                    if (Utils.contains(ua, "windows nt 6.1")) return "7";
                    if (Utils.contains(ua, "windows nt 6.0")) return "Vista";
                    if (Utils.contains(ua, "windows nt 5.1")) return "XP";
                    if (Utils.contains(ua, "windows nt 11.0")) return "11";
                    return "";
                }

                case "Windows Phone": {
                    // extractAfter with -1 takes the rest of the string, and the split keeps only
                    // the text before the first ';' or ')', e.g. "windows phone os 7.5; ..." gives
                    // "7.5". Without the "os " form the result is "".
                    return Utils.extractAfter(ua, "windows phone os ", -1).split("[;)]")[0];
                }

                case "macOS": {
                    // Example: (Macintosh; Intel Mac OS X 10_15_7)
                    String mac = Utils.extractBetweenInclusive(ua, "mac os x", ')');
                    // For "(macintosh; intel mac os x 10_15_7)" the slice is "mac os x 10_15_7",
                    // which becomes "10_15_7", then "10.15.7". If no ')' follows, the slice is ""
                    // and no version is reported.
                    if (!mac.isEmpty()) {
                        // mac now contains "mac os x 10_15_7" without ')' because we stopped at ')'
                        String ver = mac.replace("mac os x", "").split(";")[0].trim();
                        ver = ver.replace('_', '.');
                        ver = ver.replaceAll("[^0-9.]", "");
                        return ver.isEmpty() ? "" : ver;
                    }
                    return "";
                }

                case "iOS": {
                    // Typical: "... iPhone; CPU iPhone OS 16_6 like Mac OS X ..."
                    // Or: "... OS 17_5_1 like Mac OS X ..."
                    String ios = Utils.extractBetween(ua, "os ", " like mac os x");
                    // The first "os " occurrence starts the slice, e.g. "cpu iphone os 16_6 like
                    // mac os x" gives "16_6", then "16.6". Any letters caught in the slice are
                    // stripped by the regex.
                    if (!ios.isEmpty()) {
                        ios = ios.replace('_', '.').trim();
                        ios = ios.replaceAll("[^0-9.]", "");
                        return ios;
                    }
                    String ios2 = Utils.extractBetween(ua, "iphone os ", " like mac os x");
                    if (!ios2.isEmpty()) {
                        ios2 = ios2.replace('_', '.').trim();
                        ios2 = ios2.replaceAll("[^0-9.]", "");
                        return ios2;
                    }
                    return "";
                }

                case "Android": {
                    // Typical: "android 12; ..." or "android 11; ..."
                    String av = Utils.extractAfter(ua, "android ", -1).split("[;) ]")[0];
                    return av.trim();
                }

                default:
                    return "";
            }
        } catch (Exception ignored) {
            return "";
        }
    }

    /* =========================
       Architecture Detection
       ========================= */

    private static String detectArchitecture(String ua) {
        // The order below matters. "arm" is tested first, so any UA containing that substring is
        // ARM. The 64-bit tokens come before the 32-bit ones because "x86_64" also contains "x86".
        if (ua.isEmpty()) return "unknown";

        // ARM / ARM64
        if (Utils.contains(ua, "arm") || Utils.contains(ua, "aarch64")) return "ARM";

        // 64-bit x86
        if (Utils.contains(ua, "x86_64") || Utils.contains(ua, "x64") || Utils.contains(ua, "win64") || Utils.contains(ua, "amd64")) {
            return "x86_64";
        }

        // 32-bit x86
        if (Utils.contains(ua, "i386") || Utils.contains(ua, "i686") || Utils.contains(ua, "x86")) return "x86";

        if (Utils.contains(ua, "arm64")) return "ARM";

        return "unknown";
    }

    /* =========================
       Browser Detection (order matters)
       ========================= */

    private static String detectBrowser(String uaLower) {
        // Order matters because UA strings include many overlapping tokens.

        // Legacy IE
        if (Utils.contains(uaLower, "msie") || Utils.contains(uaLower, "trident")) return "IE";

        // Edge (Chromium) and legacy Edge
        // Edge may include "chrome" and "safari" as well.
        if (Utils.contains(uaLower, "edg/") || Utils.contains(uaLower, "edge/") ||
                Utils.contains(uaLower, "edge ") || Utils.contains(uaLower, "edga/") ||
                Utils.contains(uaLower, "edgios/")) {
            // This test precedes the Chrome test because these UAs also contain "chrome/", which
            // would otherwise win.
            return "Edge";
        }

        // Opera (new UA uses OPR)
        // Opera Mini/Presto variants often start with "opera/"
        if (Utils.contains(uaLower, "opr/") || Utils.contains(uaLower, "opera")) return "Opera";

        // Brave (often includes "brave" token)
        if (Utils.contains(uaLower, "brave")) return "Brave";

        // Samsung Internet
        if (Utils.contains(uaLower, "samsungbrowser")) return "SamsungBrowser";

        // Vivaldi
        if (Utils.contains(uaLower, "vivaldi")) return "Vivaldi";

        // Firefox / Gecko (includes Firefox iOS "fxios")
        if (Utils.contains(uaLower, "firefox/") || Utils.contains(uaLower, "fxios/") || Utils.contains(uaLower, "fennec/")) {
            return "Firefox";
        }

        // Safari vs Chrome disambiguation:
        // Chrome UAs typically include "chrome/" (or "crios/" on iOS).
        // Safari UAs include "safari" and "version/" but not "chrome/" or "crios/"
        if (Utils.contains(uaLower, "safari") && Utils.contains(uaLower, "version/") &&
                !Utils.contains(uaLower, "chrome/") && !Utils.contains(uaLower, "crios/")) {
            // A Chrome UA also carries "safari" and often "version/", so Safari is chosen only
            // when "chrome/" and "crios/" are both absent.
            return "Safari";
        }

        // Chrome (and Chrome iOS)
        if (Utils.contains(uaLower, "chrome/") || Utils.contains(uaLower, "crios/")) return "Chrome";

        // Chromium
        if (Utils.contains(uaLower, "chromium/")) return "Chromium";

        // Netscape (rare)
        if (Utils.contains(uaLower, "mozilla/7.0") || Utils.contains(uaLower, "netscape6") ||
                Utils.contains(uaLower, "mozilla/4.7") || Utils.contains(uaLower, "mozilla/4.78") ||
                Utils.contains(uaLower, "mozilla/4.08") || Utils.contains(uaLower, "mozilla/3")) {
            return "Netscape";
        }

        return "unknown";
    }

    /* =========================
       Browser Version Detection
       ========================= */

    private static String detectBrowserVersion(String uaLower, String uaRaw, String browser) {
        // We use raw (non-lowercased) UA for version extraction where possible,
        // but this is best-effort.
        try {
            // Only the browser labels listed here get a version. "Chromium", "Netscape" and
            // "unknown" fall to default and return "".
            switch (browser) {
                case "Chrome":
                    // Chrome/121.0.0.0 or CriOS/121...
                    return Utils.extractVersionAfterAny(uaRaw, new String[] { "Chrome/", "CriOS/" });

                case "Edge":
                    // Edg/121.0.2277.83 or Edge/44...
                    return Utils.extractVersionAfterAny(uaRaw, new String[] { "Edg/", "Edge/", "EdgA/", "EdgiOS/" });

                case "Firefox":
                    // Firefox/121.0
                    return Utils.extractVersionAfterAny(uaRaw, new String[] { "Firefox/", "FxiOS/" });

                case "Safari":
                    // Version/17.0 Safari/605...
                    return Utils.extractVersionAfter(uaRaw, "Version/");

                // The "OPR/" form is tried first. The "Version/" form is the fallback for UAs that
                // start with "opera/".
                case "Opera":
                    // OPR/106.0... or Version/...
                    String opr = Utils.extractVersionAfter(uaRaw, "OPR/");
                    if (!opr.isEmpty()) return opr;
                    String legacyOpera = Utils.extractVersionAfter(uaRaw, "Version/");
                    if (!legacyOpera.isEmpty()) return legacyOpera;
                    return "";

                // For "(compatible; MSIE 10.0; Windows NT 6.2)", safeChunk gives "MSIE 10.0" and
                // the second token "10.0" is returned. Newer Trident UAs without "MSIE" use the
                // "rv:11.0)" form, which yields "11.0".
                case "IE": {
                    // MSIE 10.0 or rv:11.0
                    if (uaLower.contains("msie")) {
                        // MSIE 10.0
                        String msieChunk = Utils.safeChunk(uaRaw, "MSIE", ';');
                        String[] parts = msieChunk.split(" ");
                        // "MSIE 10.0" -> tokens: ["MSIE", "10.0"]
                        if (parts.length >= 2) return parts[1].trim();
                    }
                    if (uaLower.contains("rv:")) {
                        // rv:11.0
                        String rv = Utils.extractBetween(uaLower, "rv:", ")");
                        return rv.trim();
                    }
                    return "";
                }

                // "Brave/" is tried first, then the Chrome tokens, so a Brave UA without its own
                // version token reports the Chrome engine version.
                case "Brave":
                    // Brave often lacks explicit "Brave/x.y" -> fallback to Chrome/
                    return Utils.extractVersionAfterAny(uaRaw, new String[] { "Brave/", "Chrome/", "CriOS/" });

                case "SamsungBrowser":
                    // SamsungBrowser/23.0
                    return Utils.extractVersionAfter(uaRaw, "SamsungBrowser/");

                case "Vivaldi":
                    // Vivaldi/6.5.3206.14
                    return Utils.extractVersionAfter(uaRaw, "Vivaldi/");

                default:
                    return "";
            }
        } catch (Exception ignored) {
            return "";
        }
    }

    /* =========================
       Debug helper
       ========================= */

    @Override
    public String toString() {
        return "UserAgentParser{" +
                "os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", device='" + device + '\'' +
                ", browser='" + browser + '\'' +
                ", browserVersion='" + browserVersion + '\'' +
                ", architecture='" + architecture + '\'' +
                '}';
    }

    /* =========================
       Device Classification
       ========================= */

    public static String getDevice(String os) {
        // This method is public and callers may pass any label, so a null input is guarded here.
        // "Mac" is accepted alongside "macOS", although detectOS only produces "macOS".
        if (os == null) return "unknown";

        switch (os) {
            case "iOS":
                return "iPhone/iPad";
            case "Android":
                return "Android Phone/Tablet";
            case "Windows Phone":
                return "Windows Phone";
            case "Mac":
            case "macOS":
                return "Macintosh";
            case "Windows":
                return "Windows PC";
            case "Windows_App":
                return "Windows_App";
            case "Linux":
                return "Linux PC";
            case "Unix":
                return "Unix/BSD PC";
            default:
                return "unknown";
        }
    }

    /* =========================
       Getters
       ========================= */

    public String getOS() { return os; }
    public String getBrowser() { return browser; }

    public String getBrowserAndVersion() {
        String b = (browser == null || browser.isEmpty()) ? "unknown" : browser;
        String v = (browserVersion == null || browserVersion.isEmpty()) ? "unknown" : browserVersion;
        return b + "-" + v;
    }

    public String getProcessorArchitecture() { return architecture; }
    public String getOSVersion() { return osVersion; }
    public String getDevice() { return device; }

    public boolean isMobileClient() {
        // os is never null after construction, so switching on it cannot throw. "Windows_App" and
        // "unknown" count as neither mobile nor web.
        switch (os) {
            case "iOS":
            case "Android":
            case "Windows Phone":
                return true;
            default:
                return false;
        }
    }

    public boolean isWebClient() {
        switch (os) {
            case "Mac":
            case "macOS":
            case "Windows":
            case "Linux":
            case "Unix":
                return true;
            default:
                return false;
        }
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public String getArchitecture() {
        return architecture;
    }

    /* =========================
       Utilities
       ========================= */

    static class Utils {

        /**
         * Maps anything CommonUtil.isEmpty treats as empty to "unknown"; otherwise the value is
         * kept.
         */
        private static String nonNullOrUnknown(String str)
        {
            return CommonUtil.isEmpty(str) ? "unknown" : str;
        }

        /**
         * Only null is replaced; an empty string stays "".
         */
        private static String nonNullOrEmpty(String str)
        {
            return str==null ? "" : str;
        }

        private static boolean contains(String s, String token) {
            return s != null && !s.isEmpty() && s.contains(token);
        }

        /**
         * A negative endIndex means "to the end of the string". If the token ends the string, end
         * equals start and "" is returned.
         */
        private static String extractAfter(String sLower, String startTokenLower, int endIndex) {
            if (sLower == null) return "";
            int start = sLower.indexOf(startTokenLower);
            if (start < 0) return "";
            start += startTokenLower.length();
            int end = endIndex >= 0 ? endIndex : sLower.length();
            if (end <= start) return "";
            return sLower.substring(start, end);
        }

        /**
         * The end token is searched only after the start token, so an earlier occurrence of the
         * end token is ignored. A missing token on either side gives "".
         */
        private static String extractBetween(String sLower, String startTokenLower, String endTokenLower) {
            if (sLower == null) return "";
            int start = sLower.indexOf(startTokenLower);
            if (start < 0) return "";
            start += startTokenLower.length();
            int end = sLower.indexOf(endTokenLower, start);
            if (end < 0) return "";
            return sLower.substring(start, end);
        }

        /**
         * Unlike extractBetween, the start token stays in the result and the end character is
         * excluded.
         */
        private static String extractBetweenInclusive(String sLower, String startTokenLower, char endChar) {
            if (sLower == null) return "";
            int start = sLower.indexOf(startTokenLower);
            if (start < 0) return "";
            int end = sLower.indexOf(endChar, start);
            if (end < 0) return "";
            return sLower.substring(start, end);
        }

        /**
         * Extract version after a token in the RAW (non-lowercased) string.
         * Example:
         *   extractVersionAfter("Firefox/121.0", "Firefox/") -> "121.0"
         */
        private static String extractVersionAfter(String sRaw, String token) {
            if (sRaw == null) return "";
            int start = sRaw.indexOf(token);
            if (start < 0) return "";
            start += token.length();

            // stop at space, ')', or ';'
            int endSpace = sRaw.indexOf(' ', start);
            int endParen = sRaw.indexOf(')', start);
            int endSemi = sRaw.indexOf(';', start);

            int end = minPositive(endSpace, endParen, endSemi);
            if (end < 0) end = sRaw.length();

            String version = sRaw.substring(start, end).trim();
            return sanitizeVersion(version);
        }

        private static String extractVersionAfterAny(String sRaw, String[] tokens) {
            // Tokens are tried in array order and the first non-empty version wins, so earlier
            // entries take priority.
            for (String t : tokens) {
                String v = extractVersionAfter(sRaw, t);
                if (!v.isEmpty()) return v;
            }
            return "";
        }

        private static String safeLower(String s) {
            return s == null ? "" : s.toLowerCase();
        }

        /**
         * Create a chunk from a raw string starting at a token, until (excluding) a terminator char.
         * Example: safeChunk("MSIE 10.0; Windows", "MSIE", ';') -> "MSIE 10.0"
         */
        private static String safeChunk(String s, String fromTokenUpper, char untilChar) {
            // The terminator is searched from the token's own position, and a missing terminator
            // takes the rest of the string.
            if (s == null) return "";
            int start = s.indexOf(fromTokenUpper);
            if (start < 0) return "";
            int end = s.indexOf(untilChar, start);
            if (end < 0) end = s.length();
            return s.substring(start, end);
        }

        /**
         * Returns the smallest non-negative argument, or -1 if all are negative; for (12, -1, 20)
         * it returns 12, and -1 marks "not found" from indexOf.
         */
        private static int minPositive(int... vals) {
            int min = -1;
            for (int v : vals) {
                if (v >= 0 && (min < 0 || v < min)) min = v;
            }
            return min;
        }

        private static String sanitizeVersion(String v) {
            if (v == null) return "";
            // Keep digits and dots only
            return v.replaceAll("[^0-9.]", "");
        }
    }
}

/*
 * Two static conversions between HTML and plain text, with no shared state.
 */
package com.evledex.thinkmail.lib.helper;

import android.text.Html;

/**
 * Converts message text between plain text and HTML for display and quoting.
 */
public class HtmlConverter {

    /**
     * The text of an HTML document: tags dropped, entities decoded, block ends as line breaks.
     * Head, style and script content is left out.
     */
    public static String htmlToText(final String html) {
        if (html == null) {
            return null;
        }
        // (?is) makes each pattern ignore case and lets the dot cross line breaks. The lazy .*?
        // removes each block separately, so text between two style blocks is kept.
        String cleaned = html.replaceAll("(?is)<head[^>]*>.*?</head>", "")
                .replaceAll("(?is)<style[^>]*>.*?</style>", "")
                .replaceAll("(?is)<script[^>]*>.*?</script>", "");
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines, and the final trim
        // removes any left at the ends.
        String text = Html.fromHtml(cleaned, Html.FROM_HTML_MODE_LEGACY).toString();
        // Html renders images as U+FFFC; they carry no text
        return text.replace("\uFFFC", "").trim();
    }

    /**
     * Plain text as HTML: special characters escaped, line breaks kept, links made clickable.
     */
    public static String textToHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder buff = new StringBuilder(text.length() + 64);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    buff.append("&amp;");
                    break;
                case '<':
                    buff.append("&lt;");
                    break;
                case '>':
                    buff.append("&gt;");
                    break;
                case '"':
                    buff.append("&quot;");
                    break;
                // Carriage returns are dropped, so a CRLF pair yields a single line break.
                case '\r':
                    break;
                case '\n':
                    buff.append("<br />");
                    break;
                default:
                    buff.append(c);
                    break;
            }
        }
        // Linking runs after escaping, so an ampersand in a URL arrives as &amp; and the pattern
        // takes it as one unit; a query like x=1&y=2 stays inside one link. A quote or angle
        // bracket, now escaped, ends the link.
        String linked = buff.toString().replaceAll(
                "(https?://(?:[A-Za-z0-9\\-._~:/?#\\[\\]@!$'()*+,;=%]|&amp;)+)", "<a href=\"$1\">$1</a>");
        return "<html><head/><body>" + linked + "</body></html>";
    }
}

/*
 * Maps each theme template constant to a dotted canonical name, which toString returns, and
 * resolves strings back to constants by the constant identifier (any case) or the exact canonical
 * name.
 */
package welledor.engine.template;

import com.google.common.base.Preconditions;

import welledor.common.WelledorConstants;

public enum TemplateName {

    /* Common HTML parts */
    HTML_BEGIN("welledor.theme.html.Begin"),
    HTML_HEADER("welledor.theme.html.Header"),
    HTML_FOOTER("welledor.theme.html.Footer"),
    HTML_END("welledor.theme.html.End"),

    /* Page templates */
    HTML_PAGE("welledor.theme.html.Page"),
    HTML_BLOG("welledor.theme.html.Blog"),
    HTML_BLOG_POST("welledor.theme.html.BlogPost"),
    HTML_BLOG_ARCHIVE("welledor.theme.html.BlogArchive"),
    HTML_BLOG_CATEGORIES("welledor.theme.html.BlogCategories"),
    HTML_BLOG_CATEGORY("welledor.theme.html.BlogCategory"),
    HTML_ERROR("welledor.theme.html.Error"),

    /* RSS&Atom Feed templates */
    FEED_ATOM("welledor.theme.feed.Atom"),
    FEED_RSS("welledor.theme.feed.Rss"),

    ;

    private String name;

    private TemplateName(String name) {
        this.name = name;
    }

    public String getCanonicalName() {
        return this.name;
    }

    @Override
    public String toString() {
        return getCanonicalName();
    }

    public static TemplateName fromString(final String name) {
        Preconditions.checkNotNull(name, "name is null");
        // Uppercasing uses a fixed locale so identifiers match regardless of the platform default.
        // For example, "html_blog_post" becomes "HTML_BLOG_POST" and resolves to HTML_BLOG_POST.
        final String upperName = name.toUpperCase(WelledorConstants.DEFAULT_LOCALE);
        for (final TemplateName v : TemplateName.values()) {
            if (v.name().equals(upperName)) {
                return v;
            } else if (v.name.equals(name)) {
                return v;
            }
        }
        // Null input has already failed with NullPointerException, so only unmatched non-null
        // names reach here.
        throw new IllegalArgumentException("no such " + TemplateName.class.getSimpleName() + " exists : '" + name + "'");
    }

}

/*
 * Bean of site settings read from YAML, with verify to normalise them in place. verify collapses
 * whitespace in the text fields and requires title and theme. It strips trailing slashes from url
 * and shapes root to start and end with '/'. Bad values throw WelledorException. paginate,
 * titleCase and plugins pass through unchecked. BlogPresenter builds links as url plus a path that
 * begins with root, so both normal forms matter.
 */
package welledor.engine.conf;

import com.google.common.base.Strings;
import com.google.common.io.Files;

import welledor.common.WelledorException;

import java.net.URI;
import java.net.URISyntaxException;

public class WelledorConfig {
	private String url;
	private String title;
	private String subtitle;
	private String authorName;
	private String description;
	private String copyright;
	private String theme;
	private String root;
	private String overrideTemplate;
	private int paginate;

	private boolean titleCase;
	private PluginsConfig plugins;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getOverrideTemplate() {
		return overrideTemplate;
	}

	public void setOverrideTemplate(String overrideTemplate) {
		this.overrideTemplate = overrideTemplate;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public int getPaginate() {
		return paginate;
	}

	public void setPaginate(int paginate) {
		this.paginate = paginate;
	}

	public boolean isTitleCase() {
		return titleCase;
	}

	public void setTitleCase(boolean titleCase) {
		this.titleCase = titleCase;
	}

	public PluginsConfig getPlugins() {
		return plugins;
	}

	public void setPlugins(PluginsConfig plugins) {
		this.plugins = plugins;
	}

	/**
	 * Results go to locals and are assigned together only after every check passes, so a throw
	 * leaves the text fields as parsed. verifyUrl, however, trims the url field itself.
	 */
	void verify() {
		String title, subtitle, authorName, description, copyright, theme, overrideTemplate, url, root;

		url = verifyUrl();
		root = verifyRoot();
		title = verifyLine("title", this.title, false);
		subtitle = verifyLine("subtitle", this.subtitle, true);
		authorName = verifyLine("authorName", this.authorName, true);
		description = verifyLine("description", this.description, true);
		copyright = verifyLine("copyright", this.copyright, true);
		theme = verifyLine("theme", this.theme, false);
		overrideTemplate = verifyLine("overrideTemplate", this.overrideTemplate, true);

		this.url = url;
		this.title = title;
		this.subtitle = subtitle;
		this.authorName = authorName;
		this.description = description;
		this.copyright = copyright;
		this.theme = theme;
		this.overrideTemplate = overrideTemplate;
		this.root = root;
	}

	private String verifyRoot() {
		String root = Strings.nullToEmpty(this.root);
		root = root.trim();
		// Whitespace inside root turns into '-', so 'my blog' becomes 'my-blog'.
		root = root.replaceAll("\\s+", "-");
		root = root.trim();
		// Any '..' is rejected, even inside a name, before simplification could resolve it.
		if (root.contains("..")) {
			throw new WelledorException("'..' not allowed in root");
		}
		if (root.isEmpty()) {
			root = "/";
		} else {
			// The '/' prefix makes simplifyPath treat root as absolute. It drops '.', doubled
			// slashes and the trailing slash, so 'a//b/' gives '/a/b'.
			root = Files.simplifyPath("/" + root);
		}
		if (!root.startsWith("/")) {
			root = "/" + root;
		}
		// simplifyPath removes the final slash, so it is added back here, e.g. '/a/b' becomes
		// '/a/b/'.
		if (!root.endsWith("/")) {
			root = root + "/";
		}
		return root;
	}

	private String verifyLine(String fieldName, String value, boolean emptyAllowed) {
		String line = Strings.nullToEmpty(value);
		// null becomes empty, and every whitespace run, newlines included, becomes one space, e.g.
		// '  My\n  Blog ' gives 'My Blog'.
		line = line.replaceAll("\\s+", " ");
		line = line.trim();
		// Only title and theme are passed with emptyAllowed false, so only they can throw here.
		if (!emptyAllowed && line.isEmpty()) {
			throw new WelledorException(fieldName + " is empty");
		}
		return line;
	}

	private String verifyUrl() {
		if (url == null) {
			throw new WelledorException("url is empty");
		}
		try {
			// The first parse checks the value as given; the second checks it again once the
			// trailing slashes are gone.
			new URI(url);

			// Trailing slashes are removed so that appending a root that begins with '/' leaves a
			// single slash; a value ending in '//' loses both.
			while (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			new URI(url);
			return url;
		} catch (URISyntaxException e) {
			throw new WelledorException("invalid url : " + url, e);
		}
	}

}

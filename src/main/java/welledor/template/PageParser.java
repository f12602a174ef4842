/*
 * Maps a source's YAML header onto a Document subtype through YmlSerializer and renders its
 * Markdown body to HTML with commonmark, once whole and once per page.
 */
package welledor.template;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import welledor.common.WelledorException;
import welledor.template.yaml.YmlSerializer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Reads a source file: a YAML header between two "---" lines, then a Markdown body. A line
 * holding only PAGE_BREAK splits the body into pages.
 */
@Singleton
public class PageParser {

	public static final String PAGE_BREAK = "<!-- pagebreak -->";

	/**
	 * \A pins the first '---' to the very start of the text. The header is matched lazily up to
	 * the next line holding only '---' and blanks, and everything after an optional line end is
	 * the body.
	 */
	private static final Pattern DOCUMENT = Pattern.compile("\\A---[ \\t]*\\r?\\n(.*?)^---[ \\t]*$\\r?\\n?(.*)",
			Pattern.DOTALL | Pattern.MULTILINE);
	private static final Pattern PAGE_BREAK_LINE = Pattern.compile("^" + Pattern.quote(PAGE_BREAK) + "[ \\t]*$",
			Pattern.MULTILINE);

	private final Parser markdown = Parser.builder().build();
	private final HtmlRenderer html = HtmlRenderer.builder().build();

	@Inject
	private YmlSerializer yml;

	public Page parsePage(String data) {
		return parseDocument(data, Page.class);
	}

	<T extends Document> T parseDocument(String data, Class<T> type) {
		Matcher m = DOCUMENT.matcher(data);
		// matches() needs the whole text to fit, so a text such as 'no header' is refused.
		if (!m.matches()) {
			throw new WelledorException("no header found between '---' lines");
		}
		T document = yml.fromString(m.group(1), type);
		String body = m.group(2);
		List<String> pages = Lists.newArrayList();
		// A body with no break line still splits into one element, so pages.get(0) has a first
		// page to read.
		for (String page : PAGE_BREAK_LINE.split(body)) {
			pages.add(toHtml(page));
		}
		document.setPages(pages);
		document.setFirstPage(pages.get(0));
		// fullPage is rendered from the unsplit body, not joined from the separate pages.
		document.setFullPage(toHtml(body));
		return document;
	}

	private String toHtml(String markdownText) {
		return html.render(markdown.parse(markdownText));
	}
}

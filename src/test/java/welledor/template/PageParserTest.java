/*
 * Tests front-matter parsing: fields come from the header between the two --- lines, and the body
 * is rendered from Markdown to HTML and split at the pagebreak comment into pages. Text without
 * that header must be refused.
 */
package welledor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.inject.Guice;
import com.google.inject.Injector;

import welledor.common.WelledorException;
import welledor.engine.WelledorEngineModule;

import org.junit.Test;

public class PageParserTest {

	private final Injector injector = Guice.createInjector(new WelledorEngineModule());

	/**
	 * The title keeps its & and apostrophe as literal text, and the body holds one pagebreak
	 * marker, so two pages are expected.
	 */
	private static final String POST = "---\ntitle: Tom & Jerry's\nauthorName: Ann\ncreatedAt: 1400000000000\n"
			+ "publish: true\ncategories: [Java, Soy]\n---\nFirst *page*\n\n<!-- pagebreak -->\nSecond page\n";

	@Test
	public void readsHeaderAndSplitsBodyIntoPages() {
		BlogPost post = injector.getInstance(BlogPostParser.class).parseBlogPost(POST);
		assertEquals("Tom & Jerry's", post.getTitle());
		assertEquals("Ann", post.getAuthorName());
		assertEquals(1400000000000L, post.getCreatedAt());
		assertTrue(post.isPublish());
		assertEquals(ImmutableList.of("Java", "Soy"), post.getCategories());
		// The marker is removed, and each part is rendered on its own as a paragraph ending in a
		// newline.
		assertEquals(ImmutableList.of("<p>First <em>page</em></p>\n", "<p>Second page</p>\n"), post.getPages());
		assertEquals(post.getPages().get(0), post.getFirstPage());
		assertTrue(post.getFullPage().startsWith("<p>First <em>page</em></p>\n"));
		assertTrue(post.getFullPage().endsWith("<p>Second page</p>\n"));

		// The header gives only a title, so publish falls back to false and the single body part
		// becomes one page.
		Page page = injector.getInstance(PageParser.class).parsePage("---\ntitle: About\n---\nHello\n");
		assertEquals("About", page.getTitle());
		assertFalse(page.isPublish());
		assertEquals(ImmutableList.of("<p>Hello</p>\n"), page.getPages());
	}

	@Test(expected = WelledorException.class)
	public void refusesTextWithoutHeader() {
		// There is no leading --- line, so the text has no header and parsing throws.
		injector.getInstance(PageParser.class).parsePage("title: About\nHello\n");
	}
}

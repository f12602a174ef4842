/*
 * Tests the blog post and page creators on a temporary folder set up as a repo: a .welledor
 * directory plus a welledor.yml naming an author. The post test checks the dated path, the parsed
 * header, and that creating the same post again leaves the existing file alone. The page test
 * checks how paths are normalised and which paths are refused.
 */
package welledor.engine.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static welledor.engine.generate.WelledorGeneratorTest.read;
import static welledor.engine.generate.WelledorGeneratorTest.write;

import com.google.inject.Guice;
import com.google.inject.Injector;

import welledor.common.WelledorException;
import welledor.engine.FileUtils;
import welledor.engine.WelledorEngineModule;
import welledor.template.BlogPost;
import welledor.template.BlogPostParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Injector injector = Guice.createInjector(new WelledorEngineModule());
	private final GeneratorFactory factory = injector.getInstance(GeneratorFactory.class);
	private File repoDir;

	@Before
	public void makeRepo() throws IOException {
		repoDir = tmp.getRoot();
		new File(repoDir, ".welledor").mkdir();
		// The authorName given here is what the created post's header is later checked for.
		write(new File(repoDir, "welledor.yml"),
				"url: http://example.com\ntitle: Site\ntheme: welledor-default\nauthorName: Ann Lee\n");
	}

	@Test
	public void createsBlogPostOnce() throws IOException {
		// The expected folder is the current year and month in yyyy/MM form.
		String month = DateTimeFormat.forPattern("yyyy/MM").print(System.currentTimeMillis());
		factory.getBlogPostCreator(repoDir).createBlogPost("Hello, World!");

		List<File> files = FileUtils.listAllFiles(new File(repoDir, "source/blog"), "md");
		assertEquals(1, files.size());
		File file = files.get(0);
		// 'Hello, World!' becomes hello-world.md: lower case, with the punctuation dropped and the
		// blank turned into a dash.
		assertEquals(new File(repoDir, "source/blog/" + month + "/hello-world.md"), file);
		BlogPost post = injector.getInstance(BlogPostParser.class)
				.parseBlogPost(read(file));
		assertEquals("Hello, World!", post.getTitle());
		assertEquals("Ann Lee", post.getAuthorName());
		assertTrue(post.isPublish());

		// The file is overwritten and the same title created again; 'edited' must remain, so the
		// creator never replaces an existing post.
		write(file, "edited");
		factory.getBlogPostCreator(repoDir).createBlogPost("Hello, World!");
		assertEquals("edited", read(file));
	}

	@Test
	public void createsPagesAtNormalisedPaths() {
		WelledorPageCreator creator = factory.getPageCreator(repoDir);
		creator.createPage("About Us");
		// 'docs/Intro.html' is expected as docs/intro.md, lower-cased with its extension replaced.
		// 'About Us', which has no extension, gets a folder holding index.md.
		creator.createPage("docs/Intro.html");
		assertTrue(new File(repoDir, "source/pages/about-us/index.md").isFile());
		assertTrue(new File(repoDir, "source/pages/docs/intro.md").isFile());

		// An absolute path and a name ending in .txt must both throw a WelledorException.
		for (String path : new String[] { new File(tmp.getRoot(), "x").getAbsolutePath(), "notes.txt" }) {
			try {
				creator.createPage(path);
				fail("accepted : " + path);
			} catch (WelledorException e) {
				// expected
			}
		}
	}
}

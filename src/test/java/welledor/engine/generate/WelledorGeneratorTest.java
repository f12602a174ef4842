/*
 * Tests full site generation on a freshly initialised repo. One test moves the root to /docs/,
 * then checks the pages, feeds, categories and assets written under public/docs, and that the
 * unpublished draft shows up nowhere. The other test checks that a failed generate throws and that
 * a later generate in the same folder succeeds. post, read and write are helpers shared with the
 * other generator tests.
 */
package welledor.engine.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.Files;
import com.google.inject.Guice;
import com.google.inject.Injector;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.FileUtils;
import welledor.engine.WelledorEngineModule;
import welledor.engine.repo.WelledorRepoInitializer;

import java.io.File;
import java.io.IOException;

import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WelledorGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Injector injector = Guice.createInjector(new WelledorEngineModule());

	@Test
	public void generatesWholeSiteUnderRoot() throws IOException {
		File dir = tmp.getRoot();
		injector.getInstance(WelledorRepoInitializer.class).init(dir);
		File config = new File(dir, "welledor.yml");
		// This relies on the initialised welledor.yml holding the line 'root: /'. Afterwards
		// output goes under public/docs and links start with /docs/.
		write(config, read(config).replace("root: /", "root: /docs/"));
		// The two createdAt values are 10,000,000,000 ms apart, about 116 days, so the posts fall
		// in different yyyy/MM folders.
		write(new File(dir, "source/blog/first.md"), post("First Post", 1400000000000L, true, "[Java, Soy Templates]"));
		write(new File(dir, "source/blog/second.md"), post("Second Post", 1410000000000L, true, "[]"));
		// This post has the same time as the second but publish false; the final loop checks that
		// neither its title nor 'secret' in a file name appears in the output.
		write(new File(dir, "source/blog/draft.md"), post("Secret Draft", 1410000000000L, false, "[]"));
		write(new File(dir, "source/pages/about.md"), "---\ntitle: About\npublish: true\n---\nAbout *us*\n");
		write(new File(dir, "source/assets/logo.txt"), "logo");

		injector.getInstance(GeneratorFactory.class).getGenerator(dir, false).generate();

		File site = new File(dir, "public/docs");
		// A post's expected path is blog/yyyy/MM/slug/index.html, with the slug taken from the
		// title, so 'First Post' gives first-post.
		String first = "blog/" + DateTimeFormat.forPattern("yyyy/MM").print(1400000000000L) + "/first-post/index.html";
		String second = "blog/" + DateTimeFormat.forPattern("yyyy/MM").print(1410000000000L) + "/second-post/index.html";
		for (String path : new String[] { "index.html", "blog/index.html", first, second, "blog/archive/index.html",
				"blog/atom.xml", "blog/rss.xml", "about.html", "404.html", "resources/style.css", "assets/logo.txt" }) {
			assertTrue(path, new File(site, path).isFile());
		}
		assertTrue(read(new File(site, "index.html")).contains("href=\"/docs/blog/"));
		// The category 'Soy Templates' links to the anchor soy-templates on the categories page,
		// under the /docs/ root.
		assertTrue(read(new File(site, first)).contains("<a href=\"/docs/blog/categories/#soy-templates\">Soy Templates</a>"));
		String categories = read(new File(site, "blog/categories/index.html"));
		assertTrue(categories, categories.contains("id=\"java\"") && categories.contains("id=\"soy-templates\""));
		assertTrue(read(new File(site, "blog/atom.xml")).contains("<title>Second Post</title>"));
		assertTrue(read(new File(site, "about.html")).contains("<em>us</em>"));
		for (File f : FileUtils.listAllFiles(site)) {
			// && binds tighter than ||, so a folder is checked by name only and a file by name and
			// by content.
			assertFalse(f.getPath(), f.getName().contains("secret") || f.isFile() && read(f).contains("Secret Draft"));
		}
	}

	@Test
	public void failedGenerateThrowsAndReleasesLock() throws IOException {
		File dir = tmp.getRoot();
		injector.getInstance(WelledorRepoInitializer.class).init(dir);
		File bad = new File(dir, "source/blog/bad.md");
		write(bad, "no header");
		try {
			injector.getInstance(GeneratorFactory.class).getGenerator(dir, false).generate();
			fail("generated with a broken post");
		} catch (WelledorException e) {
			// expected
		}
		// With the broken post gone, generating again must succeed, which shows the failed run
		// left no lock behind.
		bad.delete();
		// A generator from another injector has a lock of its own, refused while the first holds.
		Guice.createInjector(new WelledorEngineModule()).getInstance(GeneratorFactory.class)
				.getGenerator(dir, false).generate();
		assertTrue(new File(dir, "public/index.html").isFile());
	}

	/**
	 * Builds a post source with the header fields the engine reads. categories is a YAML flow list
	 * such as '[]' or '[Java, Soy Templates]'.
	 */
	static String post(String title, long createdAt, boolean publish, String categories) {
		return "---\ntitle: " + title + "\nauthorName: Ann\ncreatedAt: " + createdAt + "\npublish: " + publish
				+ "\ncategories: " + categories + "\n---\nBody of " + title + "\n";
	}

	static String read(File file) throws IOException {
		return Files.toString(file, WelledorConstants.DEFAULT_CHARSET);
	}

	/**
	 * Parent folders are created first, so tests can write into nested source folders directly.
	 */
	static void write(File file, String text) throws IOException {
		Files.createParentDirs(file);
		Files.write(text, file, WelledorConstants.DEFAULT_CHARSET);
	}
}

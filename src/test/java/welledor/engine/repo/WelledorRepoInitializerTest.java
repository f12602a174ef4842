/*
 * Tests repository setup: init unpacks a default repo into an existing folder, and a second init
 * rewrites the theme files but keeps the user's welledor.yml. It also checks that the factory
 * finds the repo from a subfolder and returns the same object each time, and that a directory lock
 * admits one holder. The initializer and the factory come from the same injector, built once per
 * test instance.
 */
package welledor.engine.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.Files;
import com.google.inject.Guice;
import com.google.inject.Injector;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.WelledorEngineModule;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WelledorRepoInitializerTest {

	private static final String THEME_SOY = ".welledor/themes/welledor-default/view/templates/theme.soy";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Injector injector = Guice.createInjector(new WelledorEngineModule());
	private final WelledorRepoInitializer initializer = injector.getInstance(WelledorRepoInitializer.class);

	@Test
	public void initUnpacksRepoAndKeepsTheConfigOnReinit() throws IOException {
		File dir = tmp.getRoot();
		initializer.init(dir);

		File config = new File(dir, "welledor.yml");
		File template = new File(dir, THEME_SOY);
		assertEquals(read(new File(dir, ".welledor/sample-welledor.yml")), read(config));
		assertTrue(read(new File(dir, ".gitignore")).contains("public/"));
		assertEquals(read(new File("src/main/repo", THEME_SOY)), read(template));
		assertTrue(new File(dir, ".welledor/themes/welledor-default/view/resources/style.css").length() > 0);
		// Init must create each of these source folders, even when they are empty.
		for (String source : new String[] { "blog", "pages", "assets", "view/templates", "view/resources" }) {
			assertTrue(source, new File(dir, "source/" + source).isDirectory());
		}

		// The config is overwritten and the template corrupted before the second init, so the
		// asserts show that init keeps the user's config but restores the theme template.
		write(config, "url: http://example.com\ntitle: Mine\ntheme: welledor-default\n");
		String original = read(template);
		write(template, "broken");
		initializer.init(dir);
		assertEquals("url: http://example.com\ntitle: Mine\ntheme: welledor-default\n", read(config));
		assertEquals(original, read(template));
	}

	@Test(expected = WelledorException.class)
	public void initRefusesMissingFolder() throws IOException {
		initializer.init(new File(tmp.getRoot(), "missing"));
	}

	@Test
	public void findsRepoFromSubfolderAndRefusesOutsideOne() throws IOException {
		File dir = tmp.newFolder("site");
		initializer.init(dir);
		WelledorRepoFactory factory = injector.getInstance(WelledorRepoFactory.class);
		WelledorRepo repo = factory.findWelledorRepo(new File(dir, "source/blog"));
		assertEquals(dir.getAbsoluteFile(), repo.getRepoDir());
		// A lookup from the root returns the same object as the lookup from the subfolder, so the
		// factory reuses a repo it has already found.
		assertSame(repo, factory.findWelledorRepo(dir));
		try {
			factory.findWelledorRepo(tmp.newFolder("other"));
			fail("found a repo outside one");
		} catch (WelledorException e) {
			// expected
		}
	}

	@Test
	public void lockRefusesSecondHolder() {
		// The lock works on a plain temporary directory; no init is needed.
		File welledorDir = tmp.getRoot();
		RepoLock first = new RepoLock(welledorDir);
		first.lock();
		try {
			new RepoLock(welledorDir).lock();
			fail("second lock taken");
		} catch (WelledorException e) {
			// expected
		} finally {
			// Releasing in finally frees the lock even when the second lock call does not throw
			// and fail() runs.
			first.release();
		}
	}

	/**
	 * Both helpers use the same project charset, so text written by write compares exactly when
	 * read back.
	 */
	static String read(File file) throws IOException {
		return Files.toString(file, WelledorConstants.DEFAULT_CHARSET);
	}

	static void write(File file, String text) throws IOException {
		Files.write(text, file, WelledorConstants.DEFAULT_CHARSET);
	}
}

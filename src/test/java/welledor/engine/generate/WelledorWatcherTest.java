/*
 * Tests the watcher end to end. After the first build it adds a post, edits the config and
 * switches the theme, each time waiting for the output to change. It then checks that only one
 * monitor thread matching watcher-N is still alive.
 */
package welledor.engine.generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welledor.engine.generate.WelledorGeneratorTest.post;
import static welledor.engine.generate.WelledorGeneratorTest.read;
import static welledor.engine.generate.WelledorGeneratorTest.write;

import com.google.inject.Guice;
import com.google.inject.Injector;

import welledor.engine.WelledorEngineModule;
import welledor.engine.repo.WelledorRepoInitializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WelledorWatcherTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Injector injector = Guice.createInjector(new WelledorEngineModule());

	@Test
	public void regeneratesOnNewPostAndConfigChange() throws Exception {
		File dir = tmp.getRoot();
		injector.getInstance(WelledorRepoInitializer.class).init(dir);
		WelledorWatcher watcher = injector.getInstance(GeneratorFactory.class).getWatcher(dir, false);
		watcher.watch();
		// An empty text is contained in any content, so this only waits for the file to exist.
		waitFor(new File(dir, "public/index.html"), "");
		// The monitor takes its baseline right after the first build.
		Thread.sleep(1000);

		write(new File(dir, "source/blog/watched.md"), post("Watched", 1400000000000L, true, "[]"));
		File page = new File(dir, "public/blog/" + DateTimeFormat.forPattern("yyyy/MM").print(1400000000000L)
				+ "/watched/index.html");
		waitFor(page, "Watched");

		File config = new File(dir, "welledor.yml");
		// Switching the like button on must rebuild the existing post page with an fb-like
		// element, which shows that a config change triggers generation.
		write(config, read(config).replace("likeButton: false", "likeButton: true"));
		waitFor(page, "fb-like");

		// A switch of theme restarts the monitor, and the old polling thread must end.
		File second = new File(dir, ".welledor/themes/second");
		// The new theme is a copy of the default with a red stylesheet, so the style.css written
		// after the switch shows which theme was used.
		FileUtils.copyDirectory(new File(dir, ".welledor/themes/welledor-default"), second);
		write(new File(second, "view/resources/style.css"), "p{color:red}");
		write(config, read(config).replace("theme: welledor-default", "theme: second"));
		waitFor(new File(dir, "public/resources/style.css"), "red");
		// The new monitor's thread may start after the CSS appears, so this waits up to about ten
		// seconds for watcher-2 to show.
		for (int i = 0; i < 100 && !monitorThreads().contains("watcher-2"); i++) {
			Thread.sleep(100);
		}
		// watcher-2 must be alone in the list, so the monitor thread from before the switch has
		// ended.
		assertEquals(Arrays.asList("watcher-2"), monitorThreads());
	}

	private static List<String> monitorThreads() {
		List<String> names = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Scans every live thread in the JVM and keeps those whose name matches the pattern.
			if (thread.getName().matches("watcher-\\d+")) {
				names.add(thread.getName());
			}
		}
		return names;
	}

	private static void waitFor(File file, String text) throws IOException, InterruptedException {
		// Polls every 100 ms for up to 100 rounds, about ten seconds, before failing.
		for (int i = 0; i < 100; i++) {
			if (file.isFile() && read(file).contains(text)) {
				return;
			}
			Thread.sleep(100);
		}
		// assertTrue with false fails the test with a message naming the file and the text.
		assertTrue(file + " never showed '" + text + "'", false);
	}
}

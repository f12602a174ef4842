package welledor.engine.generate;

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
		waitFor(new File(dir, "public/index.html"), "");
		// The monitor takes its baseline right after the first build.
		Thread.sleep(1000);

		write(new File(dir, "source/blog/watched.md"), post("Watched", 1400000000000L, true, "[]"));
		File page = new File(dir, "public/blog/" + DateTimeFormat.forPattern("yyyy/MM").print(1400000000000L)
				+ "/watched/index.html");
		waitFor(page, "Watched");

		File config = new File(dir, "welledor.yml");
		write(config, read(config).replace("likeButton: false", "likeButton: true"));
		waitFor(page, "fb-like");
	}

	private static void waitFor(File file, String text) throws IOException, InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (file.isFile() && read(file).contains(text)) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue(file + " never showed '" + text + "'", false);
	}
}

/*
 * Command-line entry point that builds a Guice injector from the engine module. It dispatches on
 * the first argument to repo initialisation, post or page creation, a one-off generate, theme
 * listing or watching, and uses the second argument as the site folder. Any failure prints the
 * message of the exception and of each cause, then exits with status 1.
 */
package welledor.example;

import com.google.inject.Guice;
import com.google.inject.Injector;

import welledor.engine.WelledorEngineModule;
import welledor.engine.generate.GeneratorFactory;
import welledor.engine.generate.WelledorWatcher;
import welledor.engine.repo.WelledorRepoFactory;
import welledor.engine.repo.WelledorRepoInitializer;

import java.io.File;

/**
 * Runs the engine on a site folder from the command line, as a caller of the engine would.
 */
public class WelledorExample {

	private static final String USAGE = "usage: init DIR | post DIR TITLE | page DIR PATH | generate DIR"
			+ " | themes DIR | watch DIR";

	public static void main(String[] args) {
		try {
			run(args);
		} catch (Exception e) {
			// Prints each message down the cause chain, because engine errors keep the underlying
			// exception as their cause.
			for (Throwable t = e; t != null; t = t.getCause()) {
				System.err.println(t.getMessage());
			}
			System.exit(1);
		}
	}

	private static void run(String[] args) throws Exception {
		// Every command needs at least a directory, so 'generate' on its own shows the usage.
		if (args.length < 2) {
			throw new IllegalArgumentException(USAGE);
		}
		Injector injector = Guice.createInjector(new WelledorEngineModule());
		GeneratorFactory generators = injector.getInstance(GeneratorFactory.class);
		File dir = new File(args[1]);
		String command = args[0];
		if (command.equals("init")) {
			injector.getInstance(WelledorRepoInitializer.class).init(dir);
		} else if (command.equals("post") && args.length > 2) {
			generators.getBlogPostCreator(dir).createBlogPost(args[2]);
		} else if (command.equals("page") && args.length > 2) {
			generators.getPageCreator(dir).createPage(args[2]);
		} else if (command.equals("generate")) {
			generators.getGenerator(dir, false).generate();
		} else if (command.equals("themes")) {
			for (String theme : injector.getInstance(WelledorRepoFactory.class).findWelledorRepo(dir).listAllThemes()) {
				System.out.println(theme);
			}
		} else if (command.equals("watch")) {
			WelledorWatcher watcher = generators.getWatcher(dir, false);
			watcher.watch();
			// watch() has returned by this point, while the generated output keeps being rebuilt,
			// as the watcher test relies on.
			System.out.println("watching, writing to " + watcher.getTargetDir() + " under '"
					+ watcher.getResolvedTargetPath() + "'; stop with Ctrl-C");
		} else {
			throw new IllegalArgumentException(USAGE);
		}
	}
}

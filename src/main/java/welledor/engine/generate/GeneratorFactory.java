/*
 * Builds generator, watcher and creator objects for a repository directory. Each method finds the
 * WelledorRepo through the injected factory, getWatcher doing so via getGenerator. It then builds
 * the object with new and has the Guice injector fill that object's @Inject fields, so those
 * fields are set only after its constructor has run. Every call returns a new object, while the
 * factory itself is a singleton.
 */
package welledor.engine.generate;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import welledor.engine.repo.WelledorRepo;
import welledor.engine.repo.WelledorRepoFactory;

import java.io.File;

@Singleton
public class GeneratorFactory {

    @Inject
    private Injector injector;

    @Inject
    private WelledorRepoFactory repoFactory;

    public WelledorGenerator getGenerator(File repoDir, boolean debug) {
        WelledorRepo repo = repoFactory.findWelledorRepo(repoDir);

        WelledorGenerator generator = new WelledorGenerator(repo);
        injector.injectMembers(generator);
        return generator;
    }

    public WelledorWatcher getWatcher(File repoDir, boolean debug) {
        WelledorGenerator generator = getGenerator(repoDir, debug);

        // Each watcher wraps a generator built just for it, not one shared with other callers.
        WelledorWatcher watcher = new WelledorWatcher(generator);
        injector.injectMembers(watcher);
        return watcher;
    }

    public WelledorPageCreator getPageCreator(File repoDir) {
        WelledorRepo repo = repoFactory.findWelledorRepo(repoDir);

        WelledorPageCreator creator = new WelledorPageCreator(repo);
        injector.injectMembers(creator);
        return creator;
    }

    public WelledorBlogPostCreator getBlogPostCreator(File repoDir) {
        WelledorRepo repo = repoFactory.findWelledorRepo(repoDir);

        WelledorBlogPostCreator creator = new WelledorBlogPostCreator(repo);
        injector.injectMembers(creator);
        return creator;
    }
}

/*
 * Keeps the generated site in step with the repository while files change. watch locks the repo
 * and builds one polling monitor. It registers observers for the pages, posts, assets, source
 * templates, source resources, the config file and the current theme's templates and resources.
 * Then, on a new thread, it runs a full generation and starts the monitor. Each observer forwards
 * file creations and changes to the matching regenerate method of the generator; deletions reach
 * the adaptor's empty defaults and trigger nothing. When a config change yields a theme, the two
 * theme observers are swapped, and the AtomicReference fields track the current pair.
 */
package welledor.engine.generate;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelledorWatcher {

    private static final Logger LOG = LoggerFactory.getLogger(WelledorWatcher.class);

    /**
     * Every listener calls back into this generator; it also supplies the repo, its configuration
     * and the watcher's generation state.
     */
    private final WelledorGenerator generator;
    /**
     * Current theme resources observer, or null when none is registered; swapped on each theme
     * change.
     */
    private final AtomicReference<FileAlterationObserver> themeResourcesObserver = new AtomicReference<>();
    /**
     * Current theme templates observer, or null when none is registered; swapped on each theme
     * change.
     */
    private final AtomicReference<FileAlterationObserver> themeTemplateObserver = new AtomicReference<>();

    public WelledorWatcher(WelledorGenerator generator) {
        this.generator = generator;
    }

    /**
     * The state comes from the generator, so it also covers the initial generation that watch
     * starts.
     */
    public boolean isGenerating() {
        return generator.isGenerating();
    }

    /**
     * The watcher keeps no error of its own; this is whatever the generator currently reports.
     */
    public Throwable getCurrentError() {
        return generator.getCurrentError();
    }

    /**
     * Returns at once: the initial generation and all polling run on other threads.
     */
    public void watch() {
        generator.getRepo().lock();

        // Polling period in milliseconds, so each observer scans its tree twice a second.
        long interval = 500;
        final FileAlterationMonitor monitor = new FileAlterationMonitor(interval);
        // Set before any start, because the monitor takes a new polling thread from this factory
        // each time it starts.
        registerThreadFactory(monitor);

        // Only the initial theme is read here; later theme changes arrive through the config
        // listener.
        String theme = generator.getRepo().getConfig().getTheme();
        registerSourceListener(monitor);
        registerConfigListener(monitor);
        registerThemeListener(monitor, theme);

        new Thread("watcher") {
            @Override
            public void run() {
                // Generation finishes before the monitor starts, so files it touches become part
                // of the baseline and do not trigger regeneration.
                generator.generate(true, false);
                try {
                    monitor.start();
                } catch (Exception e) {
                    // Thrown on the watcher thread, this ends that thread only; watch has already
                    // returned to its caller.
                    throw new WelledorException("unable to start filesystem monitor", e);
                }
            }
        }.start();
    }

    /**
     * The register methods are synchronized because this one's callback re-registers theme
     * observers from a thread of its own.
     */
    private synchronized void registerConfigListener(final FileAlterationMonitor monitor) {
        // If the repo dir is missing, no config observer is added and config changes go unnoticed.
        final File sourceDir = generator.getRepo().getRepoDir();
        if (!sourceDir.exists()) return;

        // The observer sees the whole repo tree. isValid narrows the events to "welledor.yml"
        // directly in the repo dir.
        FileAlterationObserver observer = new FileAlterationObserver(sourceDir);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                if (!isValid(file)) return;
                LOG.info("welledor config file created : '{}'", file);
                // A null theme means nothing is re-registered; any other value rebuilds both theme
                // observers, even when the theme has not changed.
                String theme = generator.regenerateConfigFile();
                if (theme == null) return;
                reRegisterThemeListener(theme);
            }

            public void onFileChange(File file) {
                if (!isValid(file)) return;
                LOG.info("welledor config file changed : '{}'", file);
                // Same steps as on creation: regenerate from the config, then swap the theme
                // observers if a theme comes back.
                String theme = generator.regenerateConfigFile();
                if (theme == null) return;
                reRegisterThemeListener(theme);
            }

            // The callback runs on the monitor's own polling thread, which cannot wait for its own
            // end, so the restart runs on a thread of its own: stop(0) waits until the old polling
            // thread has ended. start re-initialises every observer, so changes made while stopped
            // become the new baseline. Each restart takes a new thread from the factory, named
            // "watcher-2", then "watcher-3", and so on.
            private void reRegisterThemeListener(final String theme) {
                new Thread("watcher-restart") {
                    @Override
                    public void run() {
                        try {
                            monitor.stop(0);
                        } catch (Exception e) {
                            // A failure here ends the restart thread before the theme observers
                            // are swapped or the monitor is started again.
                            throw new WelledorException("error occurred while stopping watcher temporarily", e);
                        }

                        // The swap happens while the monitor is stopped, so no poll runs against a
                        // half-swapped set of observers.
                        registerThemeListener(monitor, theme);

                        try {
                            monitor.start();
                        } catch (Exception e) {
                            throw new WelledorException("error occurred while starting watcher", e);
                        }
                    }
                }.start();
            }

            private boolean isValid(File file) {
                String fileName = file.getName().toLowerCase(WelledorConstants.DEFAULT_LOCALE);
                // The name match ignores case, so "Welledor.YML" also passes.
                if (!"welledor.yml".equals(fileName)) return false;

                // Parents are compared by absolute path, so a "welledor.yml" in a subdirectory is
                // ignored.
                if (!file.getParentFile().getAbsolutePath().equals(sourceDir.getAbsolutePath())) return false;

                return true;
            }
        });
        monitor.addObserver(observer);
    }

    /**
     * Templates are swapped before resources; each swap is independent, so a missing directory for
     * one leaves the other unaffected.
     */
    private synchronized void registerThemeListener(FileAlterationMonitor monitor, String theme) {
        registerThemeTemplateListener(monitor, theme);
        registerThemeResourceListener(monitor, theme);
    }

    private synchronized void registerThemeTemplateListener(FileAlterationMonitor monitor, String theme) {
        // Resolved for the given theme on every call, so a swap points the new observer at the new
        // theme's templates.
        File sourceDir = generator.getRepo().getThemeTemplatesDir(theme);

        // Swaps out the previous template observer so that only one stays registered for
        // templates, and none when the new theme has no templates.
        FileAlterationObserver observer = themeTemplateObserver.getAndSet(null);
        if (observer != null) {
            monitor.removeObserver(observer);
        }
        if (!sourceDir.exists()) return;

        // Adding the observer before its listener does no harm here: this runs before the first
        // start or while a restart has the monitor stopped.
        observer = new FileAlterationObserver(sourceDir);
        monitor.addObserver(observer);

        // Recorded so that the next swap can find and remove this observer.
        themeTemplateObserver.set(observer);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("template file created : '{}'", file);
                // The created or changed template file itself is passed on, and the generator
                // decides what to rebuild from it.
                generator.regenerateThemeTemplate(file);
            }

            public void onFileChange(File file) {
                LOG.info("template file changed : '{}'", file);
                generator.regenerateThemeTemplate(file);
            }
        });
    }

    private synchronized void registerThemeResourceListener(FileAlterationMonitor monitor, String theme) {
        // Resolved for the given theme on every call, just as for templates.
        File sourceDir = generator.getRepo().getThemeResourcesDir(theme);

        // Same swap as for templates: at most one resource observer stays registered.
        FileAlterationObserver observer = themeResourcesObserver.getAndSet(null);
        if (observer != null) {
            monitor.removeObserver(observer);
        }
        if (!sourceDir.exists()) return;

        observer = new FileAlterationObserver(sourceDir);
        monitor.addObserver(observer);

        // Recorded so that the next swap can find and remove this observer.
        themeResourcesObserver.set(observer);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("theme resource file created : '{}'", file);
                // The theme resource file itself is passed on, so regeneration can target just
                // that file.
                generator.regenerateThemeResource(file);
            }

            public void onFileChange(File file) {
                LOG.info("theme resource file changed : '{}'", file);
                generator.regenerateThemeResource(file);
            }
        });
    }


    /**
     * Each source area gets its own observer, skipped when its directory is missing. These
     * observers are never swapped, so they stay in place across theme changes and restarts.
     */
    private void registerSourceListener(FileAlterationMonitor monitor) {
        registerSourcePagesListener(monitor);
        registerSourceBlogListener(monitor);
        registerSourceAssetsListener(monitor);
        registerSourceTemplateListener(monitor);
        registerSourceResourceListener(monitor);
    }

    private void registerSourceTemplateListener(FileAlterationMonitor monitor) {
        File sourceDir = generator.getRepo().getSourceViewTemplatesDir();
        // A missing directory is not watched, even if it is created later, because no observer is
        // ever added for it.
        if (!sourceDir.exists()) return;

        // The observer scans this directory and its subdirectories on every poll.
        FileAlterationObserver observer = new FileAlterationObserver(sourceDir);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("template file created : '{}'", file);
                // Source templates go to their own regenerate method, separate from the one used
                // for theme templates.
                generator.regenerateSourceTemplate(file);
            }

            public void onFileChange(File file) {
                LOG.info("template file changed : '{}'", file);
                generator.regenerateSourceTemplate(file);
            }
        });
        monitor.addObserver(observer);
    }

    private void registerSourceResourceListener(FileAlterationMonitor monitor) {
        File sourceDir = generator.getRepo().getSourceViewResourcesDir();
        if (!sourceDir.exists()) return;

        FileAlterationObserver observer = new FileAlterationObserver(sourceDir);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("resource file created : '{}'", file);
                // The changed source resource is passed on for regeneration on its own.
                generator.regenerateSourceResource(file);
            }

            public void onFileChange(File file) {
                LOG.info("resource file changed : '{}'", file);
                generator.regenerateSourceResource(file);
            }
        });
        monitor.addObserver(observer);
    }

    private void registerSourceAssetsListener(FileAlterationMonitor monitor) {
        File sourceDir = generator.getRepo().getSourceAssetsDir();
        if (!sourceDir.exists()) return;

        FileAlterationObserver observer = new FileAlterationObserver(sourceDir);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("asset file created : '{}'", file);
                // Created or changed assets are forwarded one file at a time.
                generator.regenerateAssets(file);
            }

            public void onFileChange(File file) {
                LOG.info("asset file changed : '{}'", file);
                generator.regenerateAssets(file);
            }
        });
        monitor.addObserver(observer);
    }

    private void registerSourceBlogListener(FileAlterationMonitor monitor) {
        File sourceDir = generator.getRepo().getSourcePostsDir();
        if (!sourceDir.exists()) return;

        FileAlterationObserver observer = new FileAlterationObserver(sourceDir);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("blog post file created : '{}'", file);
                // A new or edited post file triggers blog regeneration for that file.
                generator.regenerateBlog(file);
            }

            public void onFileChange(File file) {
                LOG.info("blog post file changed : '{}'", file);
                generator.regenerateBlog(file);
            }
        });
        monitor.addObserver(observer);
    }

    private void registerSourcePagesListener(FileAlterationMonitor monitor) {
        File sourceDir = generator.getRepo().getSourcePagesDir();
        if (!sourceDir.exists()) return;

        FileAlterationObserver observer = new FileAlterationObserver(sourceDir);
        observer.addListener(new FileAlterationListenerAdaptor() {
            public void onFileCreate(File file) {
                LOG.info("page file created : '{}'", file);
                // A new or edited page file triggers regeneration of that page.
                generator.regeneratePage(file);
            }

            public void onFileChange(File file) {
                LOG.info("page file changed : '{}'", file);
                generator.regeneratePage(file);
            }
        });
        monitor.addObserver(observer);
    }

    /**
     * Polling threads are named "watcher-" plus a counter that starts at 1. The counter is
     * captured once here, so numbers keep rising across restarts rather than resetting.
     */
    private void registerThreadFactory(final FileAlterationMonitor monitor) {
        final AtomicInteger threadCounter = new AtomicInteger();
        monitor.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                // The monitor's runnable is wrapped in a named Thread subclass that only delegates
                // to it.
                return new Thread("watcher-" + threadCounter.incrementAndGet()) {
                    @Override
                    public void run() {
                        runnable.run();
                    }
                };
            }
        });
    }

    public File getTargetDir() {
        return generator.getRepo().getTargetDir();
    }

    /**
     * Resolved by the generator, whereas getTargetDir asks the repo directly.
     */
    public String getResolvedTargetPath() {
        return generator.getResolvedTargetPath();
    }
}

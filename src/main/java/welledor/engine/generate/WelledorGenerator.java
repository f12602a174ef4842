/*
 * Builds the site from a repository. Views write into the resolved target directory, and
 * presenters built from the current config turn parsed sources into output. A shared SoyTofu,
 * compiled from theme, view and feed templates, renders blog and page HTML. A full generate cleans
 * the target and runs theme resources, source resources, assets, templates, blog and pages in
 * order. The regenerate methods rerun only the steps a changed file affects, in diff mode, where a
 * failure is recorded instead of thrown. Steps share state through fields, so createPresenters
 * must run before any step and generateSoy before blog or pages.
 */
package welledor.engine.generate;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.template.soy.tofu.SoyTofu;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.FileUtils;
import welledor.engine.conf.WelledorConfig;
import welledor.engine.repo.WelledorRepo;
import welledor.template.Asset;
import welledor.template.BlogPost;
import welledor.template.BlogPostParser;
import welledor.template.Page;
import welledor.template.PageParser;
import welledor.template.Resource;
import welledor.template.SourceFile;
import welledor.template.soy.SoyCompiler;
import welledor.template.soy.SoyDataConverter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelledorGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(WelledorGenerator.class);

    @Inject
    private PresenterFactory presenterFactory;

    @Inject
    private SoyCompiler soyCompiler;

    @Inject
    private SoyDataConverter soyDataConverter;

    @Inject
    private PageParser pageParser;

    @Inject
    private BlogPostParser blogPostParser;

    /**
     * Built once when the class loads and shared by every generator.
     */
    private static WelledorData WELLEDOR_DATA = createWelledorData();

    /**
     * Views are created once in the constructor and kept across rebuilds; only the presenters are
     * rebuilt when the config changes.
     */
    private BlogView blogView;
    private PageView pageView;

    private FileObjectView assetView;
    private FileObjectView resourceView;

    // presenters
    private SoyTofu soyTofu;
    /**
     * One presenter copies the theme's resources, the other the site's view resources; both write
     * through the same resourceView.
     */
    private ResourcePresenter themeResourcePresenter;
    private ResourcePresenter sourceResourcePresenter;
    private AssetPresenter assetPresenter;
    private BlogPresenter blogPresenter;
    private PagePresenter pagePresenter;
    private ErrorPresenter errorPresenter;

    /* general information */
    private final WelledorRepo repo;
    /**
     * Atomic so a caller polling isGenerating sees changes without taking the lock the
     * synchronized build methods hold.
     */
    private final AtomicBoolean generating = new AtomicBoolean();
    /**
     * Last failure of a full build or diff step; cleared when a full build or diff step starts.
     */
    private final AtomicReference<Throwable> currentError = new AtomicReference<Throwable>();

    /**
     * Config of the current build; regenerateConfigFile compares its theme with the reloaded
     * config's theme.
     */
    private final AtomicReference<WelledorConfig> welledorConfig = new AtomicReference<WelledorConfig>();

    /**
     * Views are created here, before any injected field is set, since they depend only on the
     * repo.
     */
    public WelledorGenerator(WelledorRepo repo) {
        this.repo = repo;
        this.createViews();
    }

    WelledorRepo getRepo() {
        return repo;
    }

    /**
     * Cuts the target directory's path off the front of the resolved target's path: target
     * /site/out and resolved target /site/out/web give /web. This assumes the resolved target lies
     * inside the target directory.
     */
    String getResolvedTargetPath() {
        return repo.getResolvedTarget().getPath().substring(repo.getTargetDir().getPath().length());
    }

    /**
     * assetView and resourceView are separate instances writing into the same directory.
     */
    private void createViews() {
        File targetDir = repo.getResolvedTarget();

        blogView = new FsBlogView(targetDir);
        pageView = new FsPageView(targetDir);

        assetView = new FsFileObjectView(targetDir);
        resourceView = new FsFileObjectView(targetDir);
    }

    /**
     * Full build: it cleans the target, reloads config and runs every step. With ignoreError a
     * failure is only logged and kept in currentError; otherwise it is rethrown as a
     * WelledorException.
     */
    synchronized void generate(boolean ignoreError, boolean isDiff) {
        // The finally block clears this even when the build fails.
        generating.set(true);
        currentError.set(null);

        try {

            /* clean target dir */
            FileUtils.cleanAll(repo.getTargetDir());
            // The resolved target is recreated after cleaning so the views have a directory to
            // write into.
            repo.getResolvedTarget().mkdirs();

            WelledorConfig config = repo.getConfig();

            // Stored before createPresenters, which reads the config back from welledorConfig.
            welledorConfig.set(config);
            this.createPresenters();

            /* generated sources */
            this.generateThemeResources(isDiff);
            // Source resources run after theme resources, so a site resource with the same
            // relative path is written last and replaces the theme's file.
            this.generateSourceResources(isDiff);
            this.generateAssets(isDiff);
            // Return values are ignored here: with isDiff true a failed step is logged and the
            // following steps still run; with isDiff false the first failure throws and skips the
            // rest.
            this.generateSoy(isDiff);
            this.generateBlog(isDiff);
            this.generatePages(isDiff);

            // Cleared again on success, since diff-mode steps run during this build may have
            // recorded an error.
            currentError.set(null);
        } catch (Exception e) {
            currentError.set(e);
            if (ignoreError) {
                LOG.warn("error occurred while generating, ignoring", e);
                // ignoring
            } else {
                // A WelledorException passes through unchanged; anything else is wrapped.
                Throwables.propagateIfInstanceOf(e, WelledorException.class);
                throw new WelledorException("error occurred during generation", e);
            }
        } finally {
            generating.set(false);
        }
    }

    /**
     * Rebuilds all six presenters from welledorConfig, so the config must be stored first. The
     * theme resource presenter reads from the directory of the config's theme.
     */
    private void createPresenters() {
        WelledorConfig config = welledorConfig.get();

        assetPresenter = presenterFactory.newAssetPresenter(config, assetView,
                repo.getSourceAssetsDir());
        themeResourcePresenter = presenterFactory.newResourcePresenter(config,
                resourceView, repo.getThemeResourcesDir(config.getTheme()));
        sourceResourcePresenter = presenterFactory.newResourcePresenter(
                config, resourceView, repo.getSourceViewResourcesDir());
        pagePresenter = presenterFactory.newPagePresenter(config, pageView);
        blogPresenter = presenterFactory.newBlogPresenter(config, blogView);
        errorPresenter = presenterFactory.newErrorPresenter(config, pageView);
    }

    /**
     * Runs one step under the generator's lock, which is reentrant when generate calls it. In diff
     * mode it sets and clears generating itself and turns a failure into a logged currentError and
     * a false result. Otherwise the failure is rethrown, a WelledorException unchanged and
     * anything else wrapped, and generating is left to the caller.
     */
    private synchronized boolean runGenerateTask(boolean isDiff,
            Runnable runnable) {
        if (isDiff) {
            generating.set(true);
            currentError.set(null);
        }
        try {
            runnable.run();
            return true;
        } catch (Exception e) {
            if (isDiff) {
                currentError.set(e);
                LOG.warn("error occurred while generating", e);
            } else {
                Throwables.propagateIfInstanceOf(e, WelledorException.class);
                throw new WelledorException("error occurred while generating", e);
            }
            // Reached only in diff mode, since the other branch always throws.
            return false;
        } finally {
            if (isDiff) {
                generating.set(false);
            }
        }
    }

    /**
     * file must be a child of one of the asset directories
     */
    void regenerateAssets(File file) {

        // Every asset is copied again, whichever file changed.
        if (!this.generateAssets(true)) {
            return;
        }
    }

    /**
     * file must be a child of one of the source directories (pages,view,theme)
     */
    void regenerateSourceTemplate(File file) {

        // The extension is lowercased so upper-case .SOY also matches; changes to other file types
        // cause no rebuild.
        String ext = Files.getFileExtension(file.getName()).toLowerCase(
                WelledorConstants.DEFAULT_LOCALE);

        if (!ext.equals("soy")) {
            return;
        }

        // Templates are recompiled first so blog and pages render with the new SoyTofu; the chain
        // stops at the first failed step.
        if (!this.generateSoy(true)) {
            return;
        }

        if (!this.generateBlog(true)) {
            return;
        }

        if (!this.generatePages(true)) {
            return;
        }
    }

    /**
     * file must be the child of 'resources' directory inside 'view' folder
     */
    void regenerateSourceResource(File file) {
        // Only view resources are copied again; nothing follows, so the result is not checked.
        this.generateSourceResources(true);
    }

    /**
     * file must be the child of the theme's resources directory
     */
    void regenerateThemeResource(File file) {
        // Source resources are copied again after theme resources so the site's own files still
        // replace theme files with the same path.
        if (!this.generateThemeResources(true)) {
            return;
        }

        if (!this.generateSourceResources(true)) {
            return;
        }
    }

    /**
     * file must be the child of the theme's templates directory
     */
    void regenerateThemeTemplate(File file) {
        // Theme templates compile into the same SoyTofu as view templates, so a change to either
        // takes the same path.
        regenerateSourceTemplate(file);
    }

    /**
     * file must be the child of pages directory
     */
    void regeneratePage(File file) {
        String ext = Files.getFileExtension(file.getName()).toLowerCase(
                WelledorConstants.DEFAULT_LOCALE);

        if (!ext.equals("md")) {
            return;
        }

        if (!this.generatePages(true)) {
            return;
        }
    }

    /**
     * file must be the child of blog(posts) directory
     */
    void regenerateBlog(File file) {
        String ext = Files.getFileExtension(file.getName()).toLowerCase(
                WelledorConstants.DEFAULT_LOCALE);

        if (!ext.equals("md")) {
            return;
        }

        // A post change reruns the page step after the blog step.
        if (!this.generateBlog(true)) {
            return;
        }

        if (!this.generatePages(true)) {
            return;
        }
    }

    /**
     * returns the new theme, if the theme is changed.
     */
    String regenerateConfigFile() {
        // Reloads config, rebuilds the presenters from it and reruns every step in diff mode. Theme
        // resources are regenerated only if the theme name changed. Returns the new theme in that
        // case, otherwise null. Any exception is recorded and gives null even when the theme
        // changed.
        try {
            // If no full build has stored a config yet, oldConfig is null and the theme comparison
            // throws, which the catch below turns into a null result.
            WelledorConfig oldConfig = welledorConfig.get();
            WelledorConfig config = repo.getConfig();

            welledorConfig.set(config);

            String theme = null;
            this.createPresenters();

            if (!oldConfig.getTheme().equals(config.getTheme())) {
                theme = config.getTheme();

                if (!this.generateThemeResources(true)) {
                    return theme;
                }
            }

            if (!this.generateSourceResources(true)) {
                return theme;
            }

            if (!this.generateAssets(true)) {
                return theme;
            }

            if (!this.generateSoy(true)) {
                return theme;
            }

            if (!this.generateBlog(true)) {
                return theme;
            }

            if (!this.generatePages(true)) {
                return theme;
            }

            return theme;
        } catch (Exception e) {
            currentError.set(e);
            return null;
        }
    }

    private boolean generateSoy(boolean isDiff) {
        return runGenerateTask(isDiff, new Runnable() {

            @Override
            public void run() {

                // Theme templates, then view templates, then the bundled feed templates compile
                // into one SoyTofu. The config and WELLEDOR_DATA become globals under the "config"
                // and "welledor" names.
                List<SourceFile> soyFiles = Lists.newArrayList();

                // Read inside the task so the theme is that of the config current when the step
                // runs.
                WelledorConfig config = welledorConfig.get();

                List<File> files = FileUtils.listAllFiles(
                        repo.getThemeTemplatesDir(config.getTheme()), "soy");
                for (File f : files) {
                    soyFiles.add(SourceFile.fromFile(f));
                }

                files = FileUtils.listAllFiles(repo.getSourceViewTemplatesDir(),
                        "soy");
                for (File f : files) {
                    soyFiles.add(SourceFile.fromFile(f));
                }

                // Feed templates load from the classpath and are appended last, so every compile
                // includes them whatever the theme.
                String[] feeds = new String[] { "/welledor/engine/feed/atom.soy",
                                "/welledor/engine/feed/rss.soy" };

                for (String f : feeds) {
                    soyFiles.add(SourceFile.fromInputStream(f,
                            getClass().getResourceAsStream(f)));
                }

                Map<String, Object> globals = soyDataConverter.convertToMap(
                        "config", config, new String[] { "config.plugins" });
                globals.putAll(soyDataConverter.convertToMap("welledor",
                        WELLEDOR_DATA, new String[0]));

                // The shared SoyTofu is replaced only when compilation returns; if it throws, the
                // previous one stays and later blog or page steps keep rendering with it.
                soyTofu = soyCompiler.compileSoy(soyFiles, globals);
            }
        });

    }

    private boolean generatePages(boolean isDiff) {

        return runGenerateTask(isDiff, new Runnable() {

            @Override
            public void run() {
                List<Page> pages = Lists.newArrayList();

                List<File> files = FileUtils.listAllFiles(
                        repo.getSourcePagesDir(), "md");

                for (File f : files) {
                    if (f.isDirectory()) {
                        continue;
                    }

                    String data;
                    try {
                        data = Files.toString(f, WelledorConstants.DEFAULT_CHARSET);
                    } catch (IOException e) {
                        // An unreadable page stops the step before any page or the error page is
                        // rendered.
                        throw new WelledorException("unable to read file : " + f,
                                e);
                    }

                    Page page = pageParser.parsePage(data);
                    // The page path is the file's path relative to the pages directory, so
                    // pages/docs/intro.md gets docs/intro.md.
                    page.setPath(FileUtils.getRelativePath(
                            repo.getSourcePagesDir(), f));

                    pages.add(page);
                }

                // The error page is rendered on every page run, after the pages, with the same
                // SoyTofu.
                pagePresenter.display(pages, soyTofu);
                errorPresenter.display(soyTofu);
            }
        });

    }

    private boolean generateBlog(boolean isDiff) {

        return runGenerateTask(isDiff, new Runnable() {

            @Override
            public void run() {
                List<BlogPost> blogPosts = Lists.newArrayList();

                List<File> files = FileUtils.listAllFiles(
                        repo.getSourcePostsDir(), "md");

                for (File f : files) {
                    if (f.isDirectory()) {
                        continue;
                    }

                    String data;
                    try {
                        data = Files.toString(f, WelledorConstants.DEFAULT_CHARSET);
                    } catch (IOException e) {
                        throw new WelledorException("unable to read file : " + f,
                                e);
                    }

                    // Unlike pages, posts get no path from their file location; they are passed on
                    // as parsed.
                    BlogPost post = blogPostParser.parseBlogPost(data);
                    blogPosts.add(post);
                }

                blogPresenter.display(blogPosts, soyTofu);
            }
        });
    }

    private boolean generateAssets(boolean isDiff) {
        return runGenerateTask(isDiff, new Runnable() {

            @Override
            public void run() {

                List<File> files = FileUtils.listAllFiles(repo.getSourceAssetsDir());

                List<Asset> assets = Lists.newArrayList();

                for (File f : files) {

                    if (f.isDirectory()) {
                        continue;
                    }

                    String source = FileUtils.getRelativePath(
                            repo.getSourceAssetsDir(), f);
                    // simplifyPath normalises the joined path, so the source images/../logo.png
                    // becomes the target assets/logo.png.
                    String target = Files.simplifyPath("assets/" + source);

                    Asset asset = new Asset(source, target);
                    assets.add(asset);
                }

                assetPresenter.display(assets);
            }
        });
    }

    private boolean generateThemeResources(boolean isDiff) {
        // The theme is read when the method is called and captured as a final local for the
        // Runnable.
        final String theme = welledorConfig.get().getTheme();

        return runGenerateTask(isDiff, new Runnable() {

            @Override
            public void run() {
                generateResources(repo.getThemeResourcesDir(theme),
                        themeResourcePresenter);
            }
        });
    }

    private boolean generateSourceResources(boolean isDiff) {
        return runGenerateTask(isDiff, new Runnable() {

            @Override
            public void run() {
                generateResources(repo.getSourceViewResourcesDir(),
                        sourceResourcePresenter);
            }
        });
    }

    private void generateResources(File sourceDir,
            ResourcePresenter presenter) {
        // Every file under sourceDir becomes a Resource with a target under resources/, so
        // css/site.css maps to resources/css/site.css.
        List<File> files = FileUtils.listAllFiles(sourceDir);

        List<Resource> resources = Lists.newArrayList();

        for (File f : files) {
            if (f.isDirectory()) {
                continue;
            }

            String source = FileUtils.getRelativePath(sourceDir, f);
            String target = Files.simplifyPath("resources/" + source);

            Resource resource = new Resource(source, target);
            resources.add(resource);
        }

        presenter.display(resources);
    }

    /**
     * this is the regular generate method.
     */
    public void generate() {
        try {
            // The repo lock is held for the whole build and released in finally even when
            // generation throws. This path never ignores errors and is never in diff mode.
            repo.lock();
            generate(false, false);
        } finally {
            repo.release();
        }
    }

    /**
     * Not synchronized, so it can be polled while a build holds the generator's lock.
     */
    public boolean isGenerating() {
        return generating.get();
    }

    /**
     * Not synchronized either; it returns the failure of the last build or diff step, or null.
     */
    public Throwable getCurrentError() {
        return currentError.get();
    }

    /**
     * name and url are fixed; only the version comes from WelledorConstants.
     */
    private static WelledorData createWelledorData() {
        WelledorData welledorData = new WelledorData();
        welledorData.name = "Welledor";
        welledorData.version = WelledorConstants.WELLEDOR_VERSION;
        welledorData.url = "http://welledor.example/welledor/";
        return welledorData;
    }

}

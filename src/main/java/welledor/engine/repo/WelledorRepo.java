package welledor.engine.repo;

import static welledor.engine.repo.RepoConstants.WELLEDOR_CONFIG_FILE;
import static welledor.engine.repo.RepoConstants.WELLEDOR_THEMES_DIR;
import static welledor.engine.repo.RepoConstants.WELLEDOR_THEME_VIEW_DIR;
import static welledor.engine.repo.RepoConstants.WELLEDOR_THEME_VIEW_RESOURCES_DIR;
import static welledor.engine.repo.RepoConstants.WELLEDOR_THEME_VIEW_TEMPLATES_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_ASSETS_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_BLOG_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_PAGES_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_VIEW_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_VIEW_RESOURCES_DIR;
import static welledor.engine.repo.RepoConstants.SOURCE_VIEW_TEMPLATES_DIR;
import static welledor.engine.repo.RepoConstants.TARGET_ASSETS_DIR;
import static welledor.engine.repo.RepoConstants.TARGET_BLOG_ARCHIVE_DIR;
import static welledor.engine.repo.RepoConstants.TARGET_BLOG_CATEGORIES_DIR;
import static welledor.engine.repo.RepoConstants.TARGET_BLOG_DIR;
import static welledor.engine.repo.RepoConstants.TARGET_DIR;
import static welledor.engine.repo.RepoConstants.TARGET_RESOURCES_DIR;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.google.inject.Inject;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.FileUtils;
import welledor.engine.conf.ConfigParser;
import welledor.engine.conf.WelledorConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/**
 * Provides access to welledor related files.
 * 
 */
public class WelledorRepo {

	private final File repoDir;

	private final File welledorDir;

	private final File sourceDir;

	private final File targetDir;

	private final File welledorConfigFile;

	private final File welledorThemesDir;

	private final File sourceViewDir;

	private final File sourceViewResourcesDir;

	private final File sourceViewTemplatesDir;

	private final File sourcePostsDir;

	private final File sourcePagesDir;

	private final File sourceAssetsDir;

	@Inject
	private ConfigParser configParser;

	private final RepoLock lock;

	/**
	 * Made absolute and simplified first, so that getParentFile() gives the repo dir even for a
	 * relative ".welledor", whose own parent would be null.
	 */
	private WelledorRepo(File welledorDir) {
		welledorDir = FileUtils.simplifyFile(welledorDir.getAbsoluteFile());
		this.welledorDir = welledorDir;
		this.repoDir = welledorDir.getParentFile();
		this.sourceDir = FileUtils.fromPath(this.repoDir, SOURCE_DIR);
		this.targetDir = FileUtils.fromPath(this.repoDir, TARGET_DIR);
		this.welledorThemesDir = FileUtils.fromPath(this.welledorDir,
				WELLEDOR_THEMES_DIR);
		// The config file sits beside the .welledor directory, not inside it.
		this.welledorConfigFile = FileUtils.fromPath(this.repoDir,
				WELLEDOR_CONFIG_FILE);
		// The lock file lives inside .welledor, so locking needs that directory to exist.
		this.lock = new RepoLock(welledorDir);

		this.sourceViewDir = FileUtils.fromPath(this.sourceDir,
				SOURCE_VIEW_DIR);
		this.sourceViewTemplatesDir = FileUtils.fromPath(this.sourceDir,
				SOURCE_VIEW_DIR, SOURCE_VIEW_TEMPLATES_DIR);
		this.sourceViewResourcesDir = FileUtils.fromPath(this.sourceDir,
				SOURCE_VIEW_DIR, SOURCE_VIEW_RESOURCES_DIR);
		this.sourcePagesDir = FileUtils.fromPath(this.sourceDir, SOURCE_PAGES_DIR);
		this.sourcePostsDir = FileUtils.fromPath(this.sourceDir, SOURCE_BLOG_DIR);
		this.sourceAssetsDir = FileUtils.fromPath(this.sourceDir, SOURCE_ASSETS_DIR);
	}

	/**
	 * Returns the welledor repo directory, which is the parent of
	 * <strong>.welledor</strong> directory
	 * 
	 * @return
	 */
	public File getRepoDir() {
		return repoDir;
	}

	/**
	 * Returns the welledor directory i.e. &lt;git-repo-root&gt;&#47;.welledor
	 * directory
	 * 
	 * @return
	 */
	public File getWelledorDir() {
		return welledorDir;
	}

	/**
	 * Returns the source directory, where all source files are stored.
	 * <code>&lt;git-repo-root&gt;&#47;source&#47;</code>
	 * 
	 * @return
	 */
	public File getSourceDir() {
		return sourceDir;
	}

	/**
	 * Returns the target directory, where all processed documents are output.
	 * <code>&lt;git-repo-root&gt;&#47;public&#47;</code>
	 * 
	 * @return
	 */
	public File getTargetDir() {
		return targetDir;
	}

	/**
	 * Returns the {@code welledor.yml} file
	 * 
	 * @return
	 */
	public File getWelledorConfigFile() {
		return welledorConfigFile;
	}

	/**
	 * Returns the root directory for storing themes i.e. <code>&lt;git-repo-root&gt;&#47;.welledor&#47;themes&#47;</code>.
	 * Note that this <em>may not</em> actually exist.
	 * 
	 * @return
	 */
	public File getWelledorThemesDir() {
		return welledorThemesDir;
	}

	/**
	 * Returns the view directory where templates and other resources are stored related to
	 * current repo i.e. &lt;git-repo-root&gt;&#47;source&#47;view&#47; path.
	 * 
	 * @return
	 * @see {@link #getSourceViewResourcesDir()}, {@link #getSourceViewTemplatesDir()}
	 */
	public File getSourceViewDir() {
		return this.sourceViewDir;
	}

	/**
	 * Returns the resources directory of current repo i.e.
	 * &lt;git-repo-root&gt;&#47;source&#47;view&#47;resources&#47; path.
	 * 
	 * @return
	 */
	public File getSourceViewResourcesDir() {
		return this.sourceViewResourcesDir;
	}
	
	/**
	 * Returns the templates directory of current repo i.e.
	 * &lt;git-repo-root&gt;&#47;source&#47;view&#47;templates&#47; path.
	 * 
	 * @return
	 */
	public File getSourceViewTemplatesDir() {
		return this.sourceViewTemplatesDir;
	}
	
	/**
	 * Returns the posts directory of current repo i.e.
	 * &lt;git-repo-root&gt;&#47;source&#47;blog&#47; path.
	 * 
	 * @return
	 */
	public File getSourcePostsDir() {
		return this.sourcePostsDir;
	}
	
	/**
	 * Returns the source pages directory of current repo i.e.
	 * &lt;git-repo-root&gt;&#47;source&#47;pages&#47; path.
	 * 
	 * @return
	 */
	public File getSourcePagesDir() {
		return sourcePagesDir;
	}
	
	public File getSourceAssetsDir() {
		return sourceAssetsDir;
	}

	/**
	 * Returns the blog directory under target where news/blog posts will be generated i.e.
	 * &lt;git-repo-root&gt;/public/blog/.
	 * 
	 * @return
	 */
	public File getTargetBlogDir() {
		// Target paths are rebuilt on each call because they depend on the configured root, which
		// is re-read from disk every time.
		return FileUtils.fromPath(getResolvedTarget(), TARGET_BLOG_DIR);
	}

	/**
	 * Returns the blog archive directory i.e. &lt;git-repo-root&gt;/public/blog/archive/
	 * where posts archives will be generated.
	 * 
	 * @return
	 */
	public File getTargetBlogArchiveDir() {
		return FileUtils.fromPath(getResolvedTarget(), TARGET_BLOG_DIR,
				TARGET_BLOG_ARCHIVE_DIR);
	}

	/**
	 * Returns the blog categories directory i.e. &lt;git-repo-root&gt;/public/blog/categories/
	 * where all categories reference will be generated for given post.
	 * 
	 * @return
	 */
	public File getTargetBlogCategoriesDir() {
		return FileUtils.fromPath(getResolvedTarget(), TARGET_BLOG_DIR,
				TARGET_BLOG_CATEGORIES_DIR);
	}
	
	/**
	 * Returns the resources directory i.e. &lt;git-repo-root&gt;/public/resources/
	 * all external resources such as images, stylesheets etc. are generated here.
	 * 
	 * @return
	 */
	public File getTargetResourcesDir() {
		return FileUtils.fromPath(getResolvedTarget(), TARGET_RESOURCES_DIR);
	}
	
	public File getTargetAssetsDir() {
		return FileUtils.fromPath(getResolvedTarget(), TARGET_ASSETS_DIR);
	}

	/**
	 * Builds themes/<theme>/<child...> without checking that it exists. For example, theme " x "
	 * with children "view", "resources" gives .welledor/themes/x/view/resources. A null theme fails
	 * the null check; a blank one throws WelledorException.
	 */
	private File getThemeChildDir(String theme, String... child) {
		Preconditions.checkNotNull(theme, "theme is null");
		theme = theme.trim();
		if (theme.isEmpty()) {
			throw new WelledorException("empty theme name");
		}
		final String[] arr = new String[child.length+1];
		arr[0] = theme;
		System.arraycopy(child, 0, arr, 1, child.length);
		return FileUtils.fromPath(this.welledorThemesDir, arr);
	}
	
	public File getThemeResourcesDir(String theme) {
		return getThemeChildDir(theme, WELLEDOR_THEME_VIEW_DIR, WELLEDOR_THEME_VIEW_RESOURCES_DIR);
	}
	
	public File getThemeTemplatesDir(String theme) {
		return getThemeChildDir(theme, WELLEDOR_THEME_VIEW_DIR, WELLEDOR_THEME_VIEW_TEMPLATES_DIR);
	}
	
	/**
	 * Reads the config on every call. A root of "/docs/" simplifies to "/docs", loses the leading
	 * slash and gives public/docs. A root of "" or "/" simplifies to a single character, so it
	 * maps to the target dir itself.
	 */
	public File getResolvedTarget() {
		final WelledorConfig config = getConfig();
		String root = Files.simplifyPath(config.getRoot());
		if(root.length() > 1) {
			if(root.startsWith("/")) {
				root = root.substring(1);
			}
			return FileUtils.fromPath(targetDir, root);
		}
		return targetDir;
	}

	public String getCurrentTheme() {
		return getConfig().getTheme();
	}

	/**
	 * Unlike getThemeChildDir, this requires the theme directory to exist. A blank name throws
	 * IllegalArgumentException here, not WelledorException.
	 */
	public File getThemeDir(String theme) {
		Preconditions.checkNotNull(theme, "theme is null");
		theme = theme.trim();
		if (theme.length() == 0) {
			throw new IllegalArgumentException("invalid theme name : " + theme);
		}
		final File file = FileUtils.fromPath(this.welledorThemesDir, theme);
		if (!file.exists()) {
			throw new WelledorException("no such theme exists");
		}
		if (!file.isDirectory()) {
			throw new WelledorException("theme found, but seems to be corrupt : "
					+ theme);
		}
		return file;
	}

	/**
	 * Parsed afresh on each call, with no caching. configParser is field-injected, so the repo
	 * must have had its members injected before this runs. Read errors surface as WelledorException.
	 */
	public WelledorConfig getConfig() {
		try {
			final String data = Files.toString(welledorConfigFile,
					WelledorConstants.DEFAULT_CHARSET);
			return this.configParser.parseWelledorConfig(data);

		} catch (IOException e) {
			throw new WelledorException("unable to load config", e);
		}
	}

	/**
	 * Only directories count as themes, kept in listFiles() order. A missing themes dir yields an
	 * empty set. The result is always unmodifiable.
	 */
	public Set<String> listAllThemes() {
		final Set<String> result = Sets.newLinkedHashSet();

		final File[] themes = this.welledorThemesDir.listFiles();

		if (themes != null) {
			for (File f : themes) {
				if (f.isDirectory()) {
					result.add(f.getName());
				}
			}
		}
		if (result.isEmpty()) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(result);
	}

	public void lock() {
		this.lock.lock();
	}

	public void release() {
		this.lock.release();
	}

	/**
	 * Does not inject members; callers must do that before using getConfig().
	 */
	static WelledorRepo findRepo(File dir) {
		Preconditions.checkNotNull(dir, "dir is null");
		dir = findWelledorDir(dir);
		if (dir == null) {
			throw new WelledorException("no welledor repo found");
		}
		return new WelledorRepo(dir);
	}

	/**
	 * Goes upwards tree of parent directories to find first .welledor directory.
	 * 
	 * @param dir
	 * @return
	 */
	static File findWelledorDir(File dir) {

		// A dir already named .welledor is checked alone, with no upward search, and gives null if it
		// is not a directory.
		if (dir.getName().equals(".welledor")) {
			if (dir.isDirectory()) {
				return dir;
			}
			return null;
		}
		// Checks dir/.welledor, then each parent's. A relative dir is only walked up as far as its
		// own path names parents.
		while (dir != null) {
			final File file = FileUtils.fromPath(dir, ".welledor");
			if (file.exists() && file.isDirectory()) {
				return file;
			}
			dir = dir.getParentFile();
		}
		return null;
	}

}

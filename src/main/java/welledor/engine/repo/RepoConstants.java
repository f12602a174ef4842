/*
 * Names the files and directories of a repo layout: a config file beside a .welledor directory
 * that holds themes and a lock file, a source tree, and a public output tree. The short names are
 * single path segments to be joined onto a parent directory. The FULL_ forms are the same relative
 * paths already joined with "/", each ending in a slash.
 */
package welledor.engine.repo;

public final class RepoConstants {
	
	public static final String WELLEDOR_CONFIG_FILE = "welledor.yml";
	
	/**
	 * Theme directories whose lowercased name starts with this prefix are treated as official and
	 * cleared on each init.
	 */
	static final String OFFICIAL_THEME_PREFIX = "welledor-";

	static final String WELLEDOR_DIR = ".welledor";
	static final String WELLEDOR_THEMES_DIR = "themes";
	static final String WELLEDOR_THEME_VIEW_DIR = "view";
	static final String WELLEDOR_THEME_VIEW_RESOURCES_DIR = "resources";
	static final String WELLEDOR_THEME_VIEW_TEMPLATES_DIR = "templates";
	
	/**
	 * Created inside the .welledor directory.
	 */
	static final String WELLEDOR_LOCK_FILE = ".welledor-lock";

	static final String SOURCE_DIR = "source";
	static final String TARGET_DIR = "public";

	static final String SOURCE_VIEW_DIR = "view";
	static final String SOURCE_VIEW_RESOURCES_DIR = "resources";
	static final String SOURCE_VIEW_TEMPLATES_DIR = "templates";

	static final String SOURCE_BLOG_DIR = "blog";
	static final String SOURCE_PAGES_DIR = "pages";
	static final String SOURCE_ASSETS_DIR = "assets";

	public static final String TARGET_BLOG_DIR = "blog";
	public static final String TARGET_BLOG_ARCHIVE_DIR = "archive";
	public static final String TARGET_BLOG_CATEGORIES_DIR = "categories";

	public static final String TARGET_RESOURCES_DIR = "resources";
	public static final String TARGET_ASSETS_DIR = "assets";
	
	public static final String FULL_TARGET_BLOG_DIR = "blog/";
	public static final String FULL_TARGET_BLOG_ARCHIVE_DIR = "blog/archive/";
	public static final String FULL_TARGET_BLOG_CATEGORIES_DIR = "blog/categories/";
	public static final String FULL_TARGET_RESOURCES_DIR = "resources/";
	public static final String FULL_TARGET_ASSETS_DIR = "assets/";
	
	/**
	 * This is a classpath resource path, taken from the classpath root because it starts with "/".
	 * It is read as a zip archive.
	 */
	static final String REPO_ARCHIVE = "/welledor/engine/welledor-repo.zip";
	
}

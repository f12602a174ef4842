/*
 * Turns blog posts into rendered pages and feeds handed to a BlogView. display keeps only
 * published posts, newest first, and builds the category tree, archive tree and per-post data
 * once. It then reuses one TemplateData and changes which blog fields are set before each
 * convertTemplate, so each template gets only the data it needs. Paths start from the configured
 * root, and URLs put the configured url in front of them. getId turns titles and category names
 * into the slugs used in both. The archive grouping relies on the newest-first order that
 * filterPosts produces.
 */
package welledor.engine.generate;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.template.soy.data.SoyData;
import com.google.template.soy.data.SoyMapData;
import com.google.template.soy.tofu.SoyTofu;

import welledor.common.WelledorConstants;
import welledor.engine.conf.WelledorConfig;
import welledor.engine.repo.RepoConstants;
import welledor.engine.template.TemplateName;
import welledor.template.BlogPost;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class BlogPresenter extends SoyPresenter {

	/**
	 * Month folder of a post path, yyyy/MM with a two-digit month; printing the millis uses the
	 * default time zone.
	 */
	private static final DateTimeFormatter BLOG_PATH_FORMAT = DateTimeFormat
			.forPattern("yyyy/MM");
	/**
	 * MMM and MMMM give the short and full month names shown in the archive.
	 */
	private static final DateTimeFormatter MONTH_SHORT_FORMAT = DateTimeFormat
			.forPattern("MMM");
	private static final DateTimeFormatter MONTH_LONG_FORMAT = DateTimeFormat
			.forPattern("MMMM");

	private final WelledorConfig config;
	private final BlogView view;

	BlogPresenter(WelledorConfig config, BlogView view) {
		this.view = view;
		this.config = config;
	}

	public void display(List<BlogPost> posts, SoyTofu tofu) {
		posts = filterPosts(posts);

		LOG.debug("generating blog, with {} post(s) after filtering",
				posts.size());

		TemplateData templateData = new TemplateData();
		templateData.plugins = config.getPlugins();
		templateData.blog = new BlogData();

		BlogCategoriesData categoriesData = getCategories(posts);
		BlogArchiveData archiveData = getArchive(posts);
		templateData.blog.categories = categoriesData;
		templateData.blog.archive = archiveData;

		List<BlogPostData> postsList = toPosts(posts);
		templateData.blog.posts = postsList;
		templateData.blog.post = null;
		// The index and both feeds share one converted map that holds posts, categories and
		// archive, with post null.
		SoyMapData soyMap = convertTemplate(templateData);
		displayBlogIndex(soyMap, tofu);
		displayBlogFeed(soyMap, tofu);

		// posts is cleared so the post pages are built without the full list; displayBlogPosts
		// adds each single post.
		templateData.blog.post = null;
		templateData.blog.posts = null;
		displayBlogPosts(templateData, postsList, tofu);

		templateData.blog.post = null;
		templateData.blog.posts = null;
		// The archive page gets the archive tree without categories, and the categories page the
		// reverse. The map is converted again after each change.
		templateData.blog.categories = null;
		templateData.blog.archive = archiveData;
		soyMap = convertTemplate(templateData);
		displayBlogArchive(soyMap, tofu);

		templateData.blog.categories = categoriesData;
		templateData.blog.archive = null;
		soyMap = convertTemplate(templateData);
		displayBlogCategories(soyMap, tofu);
	}

	private List<BlogPost> filterPosts(List<BlogPost> posts) {
		List<BlogPost> list = Lists.newArrayList();
		for (BlogPost p : posts) {
			// Unpublished posts never reach any page, feed, archive or category.
			if (!p.isPublish()) {
				continue;
			}
			list.add(p);
		}
		// sort by created date in descending order
		Collections.sort(list, new Comparator<BlogPost>() {
			@Override
			public int compare(BlogPost x, BlogPost y) {
				// The arguments are swapped so the later createdAt comes first. Collections.sort
				// is stable, so posts with equal timestamps keep their input order.
				return Long.compare(y.getCreatedAt(), x.getCreatedAt());
			}
		});
		return list;
	}

	private BlogPostData toPostData(BlogPost post) {
		BlogPostData data = new BlogPostData();
		data.title = post.getTitle();
		data.authorName = post.getAuthorName();
		data.createdAt = Long.toString(post.getCreatedAt());
		// updatedAt copies createdAt; displayBlogPosts parses this string back into millis to
		// rebuild the output path.
		data.updatedAt = data.createdAt;
		data.firstPage = post.getFirstPage();
		data.fullPage = post.getFullPage();
		data.path = getBlogPostPath(data.title, post.getCreatedAt());
		data.url = getBlogPostUrl(data.title, post.getCreatedAt());
		data.pages = post.getPages();

		// Removes duplicate categories by slug and keeps the first spelling: 'Java Tips' then
		// 'java-tips' both give key java-tips, and only 'Java Tips' stays.
		Map<String, String> categories = Maps.newLinkedHashMap();
		for (String name : post.getCategories()) {
			String key = getId(name);
			if (categories.containsKey(key)) {
				continue;
			}
			categories.put(key, name);
		}

		// Category links are root plus the categories directory plus the slug plus '/', the same
		// shape getCategories builds.
		String categoryPath = config.getRoot() + RepoConstants.FULL_TARGET_BLOG_CATEGORIES_DIR;
		for (Map.Entry<String, String> e : categories.entrySet()) {
			BlogCategoryData cat = new BlogCategoryData();
			cat.key = e.getKey();
			cat.name = e.getValue();
			cat.path = categoryPath + e.getKey() + "/";
			cat.url = config.getUrl() + cat.path;
			data.categories.add(cat);
		}
		return data;
	}

	private List<BlogPostData> toPosts(List<BlogPost> posts) {
		List<BlogPostData> list = Lists.newArrayList();
		for (BlogPost p : posts) {
			list.add(toPostData(p));
		}
		return list;
	}

	private void displayBlogFeed(SoyMapData soyMap, SoyTofu tofu) {
		String data = renderTemplate(tofu, soyMap, TemplateName.FEED_ATOM,
				config.getOverrideTemplate());
		// Output paths are fixed and relative to the output root, unlike the root-prefixed paths
		// in the template data.
		view.displayBlogAtomFeed("blog/atom.xml", data);

		data = renderTemplate(tofu, soyMap, TemplateName.FEED_RSS,
				config.getOverrideTemplate());
		view.displayBlogRssFeed("blog/rss.xml", data);
	}

	private void displayBlogCategories(SoyMapData soyMap, SoyTofu tofu) {
		String data = generatePage(tofu, soyMap, TemplateName.HTML_BLOG_CATEGORIES,
				config.getOverrideTemplate());
		view.displayBlogCategories("blog/categories/index.html", data);
	}

	private void displayBlogArchive(SoyMapData soyMap, SoyTofu tofu) {
		String data = generatePage(tofu, soyMap, TemplateName.HTML_BLOG_ARCHIVE,
				config.getOverrideTemplate());
		view.displayBlogArchive("blog/archive/index.html", data);
	}

	private void displayBlogPosts(TemplateData templateData,
			List<BlogPostData> posts, SoyTofu tofu) {
		// Converted once. Each iteration replaces the post entry in the blog map before rendering,
		// so templateData is not converted again for every post.
		SoyMapData soyMap = convertTemplate(templateData);
		for (BlogPostData p : posts) {
			SoyData soyPost = soyConverter.convert(p);
			((SoyMapData) soyMap.get("blog")).put("post", soyPost);
			String data = generatePage(tofu, soyMap, TemplateName.HTML_BLOG_POST,
					config.getOverrideTemplate());
			// The output location uses the path without the root, e.g.
			// blog/<yyyy>/<MM>/hello-world/index.html.
			view.displayBlogPost(
					getBlogPostPathRelative(p.title,
							Long.parseLong(p.createdAt)) + "index.html",
					data);
		}
	}

	private void displayBlogIndex(SoyMapData soyMap, SoyTofu tofu) {
		String data = generatePage(tofu, soyMap, TemplateName.HTML_BLOG,
				config.getOverrideTemplate());
		view.displayBlogIndex("blog/index.html", data);
		// The same blog index page is also written as the site's top-level index.html.
		view.displayHtml("index.html", data);
	}

	private BlogArchiveData getArchive(List<BlogPost> posts) {
		// The indices point at the last year and month added. A new year resets the month state,
		// so the same month number in another year opens a new entry.
		int lastYear = -1, yearIndex = -1;
		int lastMonth = -1, monthIdx = -1;
		BlogArchiveData archiveData = new BlogArchiveData();
		archiveData.count = posts.size();
		archiveData.path = config.getRoot() + "blog/archive/";
		archiveData.url = config.getUrl() + archiveData.path;

		// Grouping needs posts sorted newest first. A new year or month entry opens whenever the
		// value differs from the previous post's, so posts of one month must be adjacent.
		for (BlogPost p : posts) {
			// Year and month come from the JVM default time zone.
			DateTime createdAt = new DateTime(p.getCreatedAt());
			if (lastYear != createdAt.getYear()) {
				lastYear = createdAt.getYear();
				yearIndex++;
				lastMonth = -1;
				monthIdx = -1;

				BlogArchiveData.BlogArchiveYear year = new BlogArchiveData.BlogArchiveYear();
				year.year = createdAt.getYear();
				archiveData.years.add(year);
			}
			BlogArchiveData.BlogArchiveYear year = archiveData.years.get(yearIndex);
			if (lastMonth != createdAt.getMonthOfYear()) {
				lastMonth = createdAt.getMonthOfYear();
				monthIdx++;
				BlogArchiveData.BlogArchiveMonth month = new BlogArchiveData.BlogArchiveMonth();
				month.month = createdAt.getMonthOfYear();
				month.monthShort = MONTH_SHORT_FORMAT.print(createdAt);
				month.monthLong = MONTH_LONG_FORMAT.print(createdAt);
				year.months.add(month);
			}
			BlogArchiveData.BlogArchiveMonth month = year.months.get(monthIdx);
			BlogArchiveData.BlogArchivePost post = new BlogArchiveData.BlogArchivePost();
			post.title = p.getTitle();
			post.path = getBlogPostPath(post.title, p.getCreatedAt());
			post.url = getBlogPostUrl(post.title, p.getCreatedAt());
			post.firstPage = p.getFirstPage();
			post.fullPage = p.getFullPage();

			month.posts.add(post);
		}

		for (BlogArchiveData.BlogArchiveYear year : archiveData.years) {
			// Filled only after grouping, once the lists are complete.
			year.count = year.months.size();
			for (BlogArchiveData.BlogArchiveMonth month : year.months) {
				month.count = month.posts.size();
			}
		}
		return archiveData;
	}

	private BlogCategoriesData getCategories(List<BlogPost> posts) {
		BlogCategoriesData categoriesData = new BlogCategoriesData();
		categoriesData.path = config.getRoot() + RepoConstants.FULL_TARGET_BLOG_CATEGORIES_DIR;
		categoriesData.url = config.getUrl() + categoriesData.path;
		// The number of published posts, not of categories.
		categoriesData.count = posts.size();

		// categoryNames maps each slug to its first-seen display name; the multimap groups posts
		// by slug, newest first within each slug.
		Map<String, String> categoryNames = Maps.newLinkedHashMap();
		ArrayListMultimap<String, BlogPost> multimap = ArrayListMultimap
				.create();

		for (BlogPost p : posts) {
			for (String cat : p.getCategories()) {
				// Each spelling of a category resolves to the first name stored for its slug, so a
				// category shows under one name.
				String name = getCategoryName(cat, categoryNames);
				// blank category names are skipped
				if (name == null) {
					continue;
				}
				String key = getId(name);
				multimap.put(key, p);
			}
		}
		for (Map.Entry<String, Collection<BlogPost>> e : multimap.asMap()
				.entrySet()) {
			BlogCategoriesData.BlogCategoryData category = new BlogCategoriesData.BlogCategoryData();
			category.count = e.getValue().size();
			category.key = e.getKey();
			category.name = categoryNames.get(e.getKey());
			// e.g. slug java-tips gives categories path plus 'java-tips/', and the same suffix is
			// added to the URL.
			String path = e.getKey() + "/";
			category.path = categoriesData.path + path;
			category.url = categoriesData.url + path;
			for (BlogPost p : e.getValue()) {
				BlogCategoriesData.BlogCategoryPost post = new BlogCategoriesData.BlogCategoryPost();
				post.path = getBlogPostPath(p.getTitle(), p.getCreatedAt());
				post.url = getBlogPostUrl(p.getTitle(), p.getCreatedAt());
				post.title = p.getTitle();
				category.posts.add(post);
			}
			categoriesData.list.add(category);
		}
		return categoriesData;
	}

	private String getBlogPostUrl(String title, long createdAt) {
		// The configured url has no trailing slash after verify, and the path begins with the
		// root's '/', so one slash joins them.
		return config.getUrl() + getBlogPostPath(title, createdAt);
	}

	/**
	 * With root '/' and title 'Hello, World!', the result is /blog/<yyyy>/<MM>/hello-world/.
	 */
	private String getBlogPostPath(String title, long createdAt) {
		String path = BLOG_PATH_FORMAT.print(createdAt);
		String name = getId(title);
		StringBuilder str = new StringBuilder();
		str.append(config.getRoot());
		str.append("blog").append("/");
		str.append(path);
		str.append("/").append(name).append("/");
		return str.toString();
	}

	/**
	 * Same shape as getBlogPostPath without the root, giving the location relative to the output
	 * directory.
	 */
	private String getBlogPostPathRelative(String title, long createdAt) {
		String path = BLOG_PATH_FORMAT.print(createdAt);
		String name = getId(title);
		StringBuilder str = new StringBuilder();
		str.append("blog/");
		str.append(path);
		str.append("/").append(name).append("/");
		return str.toString();
	}

	/**
	 * stores new category names and return existing wherever possible
	 */
	private String getCategoryName(String name,
			Map<String, String> categoryNames) {
		// Whitespace runs collapse to one space before slugging, and a blank name returns null so
		// the caller skips it.
		name = name.replaceAll("\\s+", " ").trim();
		if (name.isEmpty()) {
			return null;
		}
		String key = getId(name);
		String oldName = categoryNames.get(key);
		if (oldName == null) {
			categoryNames.put(key, name);
			oldName = name;
		}
		return oldName;
	}

	/**
	 * Lowercases the text, turns runs of anything but a-z and 0-9 into single '-', and trims edge
	 * dashes: 'Hello, World!' gives hello-world. Non-ASCII letters count as separators, and an
	 * all-punctuation title gives an empty slug.
	 */
	static String getId(String title) {
		String name = title.toLowerCase(WelledorConstants.DEFAULT_LOCALE).trim();
		name = name.replaceAll("[^a-z0-9]+", "-");
		name = name.replaceAll("-", " ").trim();
		name = name.replaceAll("\\s+", "-");
		name = name.replaceAll("-+", "-");
		return name;
	}

}

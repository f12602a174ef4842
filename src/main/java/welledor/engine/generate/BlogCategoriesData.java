/*
 * Categories tree that BlogPresenter.getCategories builds, each category with its posts.
 */
package welledor.engine.generate;

import com.google.common.collect.Lists;

import java.util.List;

class BlogCategoriesData {
	String url;
	String path;
	/**
	 * Set to the number of published posts, not categories.
	 */
	int count;
	List<BlogCategoryData> list = Lists.newArrayList();

	static class BlogCategoryData {
		String path;
		String url;
		String name;
		String key;
		int count;
		List<BlogCategoryPost> posts = Lists.newArrayList();
	}

	static class BlogCategoryPost {
		String title;
		String path;
		String url;
	}
}

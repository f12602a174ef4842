/*
 * Blog section of the template data; BlogPresenter sets or clears its fields before each render.
 */
package welledor.engine.generate;

import java.util.List;

class BlogData {
	String title;
	String url;
	String path;

	BlogPostData post;
	List<BlogPostData> posts;

	BlogArchiveData archive = new BlogArchiveData();
	BlogCategoriesData categories = new BlogCategoriesData();
}

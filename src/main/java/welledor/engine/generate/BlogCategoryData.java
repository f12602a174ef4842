/*
 * Category link attached to a post: display name, slug, path and URL.
 */
package welledor.engine.generate;

class BlogCategoryData {
	String name;
	String key;
	String path;
	String url;
}

/*
 * Output sink: each method receives a rendered page or feed with its path relative to the output
 * root.
 */
package welledor.engine.generate;

interface BlogView {
	void displayBlogIndex(String path, String data);

	void displayBlogPost(String path, String data);

	void displayBlogArchive(String path, String data);

	void displayBlogCategories(String path, String data);

	void displayBlogAtomFeed(String path, String data);

	void displayBlogRssFeed(String path, String data);

	void displayHtml(String path, String data);
}

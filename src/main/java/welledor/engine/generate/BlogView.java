package welledor.engine.generate;

/**
 * Receives rendered output. Paths are relative to the output directory and carry no configured
 * root.
 */
interface BlogView {
	void displayBlogIndex(String path, String data);

	void displayBlogPost(String string, String data);

	void displayBlogArchive(String string, String data);

	void displayBlogCategories(String string, String data);

	void displayBlogAtomFeed(String string, String data);

	void displayBlogRssFeed(String string, String data);

	void displayHtml(String string, String data);
}

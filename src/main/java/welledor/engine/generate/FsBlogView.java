/*
 * Writes every kind of blog output to files under the target directory: index, posts, archive,
 * categories, Atom and RSS feeds, and plain HTML. Each method calls the shared writeFile with its
 * path and content, so the kinds differ only in the path the caller picks.
 */
package welledor.engine.generate;

import java.io.File;

class FsBlogView extends FsView implements BlogView {

    public FsBlogView(File targetDir) {
        super(targetDir);
    }

    @Override
    public void displayBlogIndex(String path, String content) {
        writeFile(path, content);
    }

    @Override
    public void displayBlogPost(String path, String content) {
        writeFile(path, content);
    }

    @Override
    public void displayBlogArchive(String path, String content) {
        writeFile(path, content);

    }

    @Override
    public void displayBlogCategories(String path, String content) {
        writeFile(path, content);
    }

    @Override
    public void displayBlogAtomFeed(String path, String content) {
        writeFile(path, content);
    }

    @Override
    public void displayBlogRssFeed(String path, String content) {
        writeFile(path, content);
    }

    @Override
    public void displayHtml(String path, String content) {
        writeFile(path, content);
    }

}

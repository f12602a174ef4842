/*
 * Creates a new Markdown page source from the sample page Soy template. createPage builds the Soy
 * templates, then reduces the requested path to a lowercase relative ".md" path under the source
 * pages directory. It runs each path segment through BlogPresenter.getId and renders the sample
 * page with the current time, a sample title and the configured author. It writes the result
 * unless that file already exists.
 */
package welledor.engine.generate;

import com.google.common.io.Files;
import com.google.template.soy.data.SoyMapData;
import com.google.template.soy.tofu.SoyTofu;

import welledor.common.WelledorConstants;
import welledor.common.WelledorException;
import welledor.engine.FileUtils;
import welledor.engine.repo.WelledorRepo;

import java.io.File;
import java.io.IOException;

public class WelledorPageCreator extends Creator {

    WelledorPageCreator(WelledorRepo repo) {
        super(repo, "/welledor/engine/page/page.soy");
    }

    public void createPage(String path) {
        createSoyTofu();

        // Collapses "." and ".." segments and repeated slashes, e.g. "a/../b" becomes "b".
        // Lowercasing follows, so "Docs/FAQ" is treated as "docs/faq".
        path = Files.simplifyPath(path);
        path = path.toLowerCase(WelledorConstants.DEFAULT_LOCALE);
        // Both a leading slash and a platform-absolute path such as a drive path are rejected.
        if (path.startsWith("/") || new File(path).isAbsolute()) {
            throw new WelledorException("provide a relative path for the page : " + path);
        }

        File file;
        String ext = Files.getFileExtension(path);
        // No extension means a directory-style page: "about" becomes "about/index.md".
        if (ext.isEmpty()) {
            path = path + "/index.md";
            file = FileUtils.fromPath(repo.getSourcePagesDir(), path);
        } else {
            if (!"html".equals(ext) && !"md".equals(ext)) {
                throw new WelledorException("unsupported file extension '" + ext + "' for page use '.html' or '.md");
            }
            // An .html request is stored as Markdown: "docs/faq.html" becomes "docs/faq.md".
            if (ext.equals("html")) {
                path = path.substring(0, path.length() - ".html".length()) + ".md";
            }
            file = FileUtils.fromPath(repo.getSourcePagesDir(), path);
        }
        file = normalizeFile(repo.getSourcePagesDir(), file);

        SoyMapData soyMap = new SoyMapData();
        long timestamp = System.currentTimeMillis();
        soyMap.put("timestamp", Long.toString(timestamp));
        soyMap.put("title", "My Sample Page");
        soyMap.put("authorName", repo.getConfig().getAuthorName());

        // The existence check runs on the normalized file, so it finds a page under its final
        // name; an existing file is left untouched.
        if (file.exists()) {
            LOG.warn("blog post with same title already exists at : {}, ignoring", file);
            return;
        }
        LOG.info("creating page '{}'", file);

        SoyTofu.Renderer renderer = soyTofu.newRenderer("welledor.page.SamplePage");
        renderer.setIjData(soyMap);
        String data = renderer.render();

        try {
            // Missing parent directories are created first; any I/O failure is rethrown as a
            // WelledorException naming the file.
            Files.createParentDirs(file);
            Files.write(data, file, WelledorConstants.DEFAULT_CHARSET);
        } catch (IOException e) {
            throw new WelledorException("unable to create post file : " + file, e);
        }
    }

    /**
     * Walks from the file up towards sourceDir and rebuilds the relative path with each name
     * passed through BlogPresenter.getId. For the file itself only the part before the extension
     * is converted, and the extension is kept. The walk stops at sourceDir or at a parent whose
     * path does not start with it.
     */
    private File normalizeFile(File sourceDir, File file) {
        StringBuilder relativePath = new StringBuilder();
        boolean first = true;
        // The equality test ends the walk at sourceDir itself, so sourceDir's own name is never
        // added to the relative path.
        while (file != null && file.getPath().startsWith(sourceDir.getPath()) && !file.getPath().equals(sourceDir.getPath())) {
            String fileName = file.getName();
            if (first) {
                String ext = Files.getFileExtension(fileName);
                // Cuts the dot and extension by length, so "my page.md" becomes getId("my page")
                // followed by ".md".
                String name = BlogPresenter.getId(fileName.substring(0, fileName.length() - (ext.length() + 1)));
                name = name + "." + ext;
                relativePath.insert(0, File.separator);
                relativePath.insert(0, name);
                file = file.getParentFile();
                first = false;
                continue;
            }
            relativePath.insert(0, File.separator);
            relativePath.insert(0, BlogPresenter.getId(fileName));
            file = file.getParentFile();
        }
        return new File(sourceDir, relativePath.toString());
    }
}

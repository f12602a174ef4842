/*
 * Creates the Markdown source file for a new blog post from the bundled sample-post template. The
 * template is compiled through Creator's createSoyTofu and rendered with injected data holding the
 * current timestamp, title and author name. The result is written to the posts directory under a
 * year/month folder, with a file name taken from the title.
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

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WelledorBlogPostCreator extends Creator {

    private static final DateTimeFormatter BLOG_PATH_FORMAT = DateTimeFormat
            .forPattern("yyyy/MM");

    public WelledorBlogPostCreator(WelledorRepo repo) {
        super(repo, "/welledor/engine/blog/post.soy");
    }

    public void createBlogPost(String title) {
        createSoyTofu();

        SoyMapData soyMap = new SoyMapData();

        long timestamp = System.currentTimeMillis();
        // The timestamp is passed to the template as a string of epoch milliseconds.
        soyMap.put("timestamp", Long.toString(timestamp));
        soyMap.put("title", title);
        soyMap.put("authorName", repo.getConfig().getAuthorName());

        String id = BlogPresenter.getId(title);

        // Formats the same timestamp as a four-digit year and two-digit month joined by a slash,
        // so posts are grouped by the month they were created.
        String path = BLOG_PATH_FORMAT.print(timestamp);

        File file = FileUtils.fromPath(repo.getSourcePostsDir(), path, id
                + ".md");

        // The name depends only on the title and month, so a second post with the same title in
        // the same month is skipped instead of overwriting the first.
        if (file.exists()) {
            LOG.warn("blog post with same title already exists at : {}, ignoring", file);
            return;
        }

        LOG.info("creating blog-post '{}'", file);

        SoyTofu.Renderer renderer = soyTofu.newRenderer("welledor.blog.SamplePost");
        // The data is set as injected data, so the template reads it through $ij rather than as
        // parameters.
        renderer.setIjData(soyMap);

        String data = renderer.render();

        try {
            Files.createParentDirs(file);
            Files.write(data, file, WelledorConstants.DEFAULT_CHARSET);
        } catch (IOException e) {
            throw new WelledorException("unable to create post file : " + file, e);
        }
    }
}

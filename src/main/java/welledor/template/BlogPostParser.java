package welledor.template;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads a blog post in the same format as a page; its header may also list categories.
 */
@Singleton
public class BlogPostParser {

	@Inject
	private PageParser pageParser;

	public BlogPost parseBlogPost(String data) {
		return pageParser.parseDocument(data, BlogPost.class);
	}
}

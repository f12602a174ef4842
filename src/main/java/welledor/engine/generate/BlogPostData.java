/*
 * Per-post template data; createdAt is the epoch millis as a decimal string.
 */
package welledor.engine.generate;

import com.google.common.collect.Lists;

import java.util.List;

class BlogPostData {
	String title;
	String createdAt;
	String updatedAt;
	String authorName;
	String path;
	String url;
	String firstPage;
	String fullPage;
	List<String> pages;
	List<BlogCategoryData> categories = Lists.newArrayList();
}

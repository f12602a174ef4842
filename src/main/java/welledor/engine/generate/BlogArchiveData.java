/*
 * Archive tree of years, months and posts that BlogPresenter.getArchive fills newest first.
 */
package welledor.engine.generate;

import com.google.common.collect.Lists;

import java.util.List;

class BlogArchiveData {
	String path;
	String url;
	int count;
	List<BlogArchiveYear> years = Lists.newArrayList();

	static class BlogArchiveYear {
		int year;
		/**
		 * Counts the months that hold posts, not the posts.
		 */
		int count;
		List<BlogArchiveMonth> months = Lists.newArrayList();
	}

	static class BlogArchiveMonth {
		int month;
		String monthShort;
		String monthLong;
		int count;
		List<BlogArchivePost> posts = Lists.newArrayList();
	}

	static class BlogArchivePost {
		String title;
		String url;
		String path;
		String firstPage;
		String fullPage;
	}
}

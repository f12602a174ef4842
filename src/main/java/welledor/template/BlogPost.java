/*
 * A Document that also carries category names; the list starts empty, so a header without
 * categories leaves it empty.
 */
package welledor.template;

import com.google.common.collect.Lists;

import java.util.List;

public class BlogPost extends Document {
	private List<String> categories = Lists.newArrayList();

	public List<String> getCategories() {
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
}

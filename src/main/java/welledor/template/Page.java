/*
 * A Document that has a path of its own beside the shared header fields.
 */
package welledor.template;

public class Page extends Document {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

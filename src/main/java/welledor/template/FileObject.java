package welledor.template;

/**
 * A file copied from a source path, relative to its source dir, to a target path, relative to the
 * output.
 */
public abstract class FileObject {

	private final String source;
	private final String target;

	protected FileObject(String source, String target) {
		this.source = source;
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}
}

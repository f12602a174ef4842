/*
 * A FileObject with nothing of its own beyond its source and target.
 */
package welledor.template;

public class Asset extends FileObject {

	public Asset(String source, String target) {
		super(source, target);
	}
}

package welledor.template;

import com.google.common.io.Files;

import welledor.common.WelledorConstants;

/**
 * A view resource, told apart by the extension of its source in any case.
 */
public class Resource extends FileObject {

	public Resource(String source, String target) {
		super(source, target);
	}

	private boolean hasExtension(String ext) {
		return Files.getFileExtension(getSource()).toLowerCase(WelledorConstants.DEFAULT_LOCALE).equals(ext);
	}

	public boolean isCss() {
		return hasExtension("css");
	}

	public boolean isJs() {
		return hasExtension("js");
	}

	public boolean isHtml() {
		return hasExtension("html");
	}

	public boolean isCoffee() {
		return hasExtension("coffee");
	}

	public boolean isLess() {
		return hasExtension("less");
	}
}

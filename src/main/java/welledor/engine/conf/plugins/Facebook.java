/*
 * Bean of two boolean switches; each stays false unless set.
 */
package welledor.engine.conf.plugins;

public class Facebook {
	private boolean enableComments;
	private boolean likeButton;

	public boolean isLikeButton() {
		return likeButton;
	}

	public void setLikeButton(boolean likeButton) {
		this.likeButton = likeButton;
	}

	public boolean isEnableComments() {
		return enableComments;
	}

	public void setEnableComments(boolean enableComments) {
		this.enableComments = enableComments;
	}
}

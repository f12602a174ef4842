/*
 * Bean with one boolean switch, false unless set.
 */
package welledor.engine.conf.plugins;

public class Twitter {
	private boolean tweetButton;

	public boolean isTweetButton() {
		return tweetButton;
	}

	public void setTweetButton(boolean tweetButton) {
		this.tweetButton = tweetButton;
	}

}

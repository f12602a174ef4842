package welledor.engine.conf;

import welledor.engine.conf.plugins.Facebook;
import welledor.engine.conf.plugins.Twitter;

/**
 * The plugins section of the config. A plugin left out stays null.
 */
public class PluginsConfig {
	private Facebook facebook;
	private Twitter twitter;

	public Facebook getFacebook() {
		return facebook;
	}

	public void setFacebook(Facebook facebook) {
		this.facebook = facebook;
	}

	public Twitter getTwitter() {
		return twitter;
	}

	public void setTwitter(Twitter twitter) {
		this.twitter = twitter;
	}
}

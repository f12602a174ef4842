/*
 * Tests ConfigParser from a fresh engine injector. One config is checked for its normalised values
 * and plugin flags, and two configs are checked to be refused with a WelledorException.
 */
package welledor.engine.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;

import welledor.common.WelledorException;
import welledor.engine.WelledorEngineModule;

import org.junit.Test;

public class ConfigParserTest {

	private final ConfigParser parser = Guice.createInjector(new WelledorEngineModule())
			.getInstance(ConfigParser.class);

	@Test
	public void readsAndNormalisesConfig() {
		// The expected values show the normalising: trailing slashes leave the url, the title's
		// newline and blanks collapse to 'My Blog', and root ' my blog ' becomes '/my-blog/'.
		WelledorConfig config = parser.parseWelledorConfig("url: http://example.com/site//\n"
				+ "title: \"  My\\n Blog \"\ntheme: welledor-default\nroot: \" my blog \"\npaginate: 5\n"
				+ "plugins:\n  facebook:\n    likeButton: true\n  twitter:\n    tweetButton: true\n");
		assertEquals("http://example.com/site", config.getUrl());
		assertEquals("My Blog", config.getTitle());
		assertEquals("/my-blog/", config.getRoot());
		// subtitle is left out of the YAML and reads back as an empty string; enableComments is
		// left out and reads back as false.
		assertEquals("", config.getSubtitle());
		assertEquals(5, config.getPaginate());
		assertTrue(config.getPlugins().getFacebook().isLikeButton());
		assertFalse(config.getPlugins().getFacebook().isEnableComments());
		assertTrue(config.getPlugins().getTwitter().isTweetButton());
	}

	@Test
	public void refusesEmptyTitleAndClimbingRoot() {
		assertRefused("url: http://example.com\ntitle: \" \"\ntheme: t\n");
		// '/a/../..' climbs above the site root and must be refused.
		assertRefused("url: http://example.com\ntitle: x\ntheme: t\nroot: /a/../..\n");
	}

	private void assertRefused(String yml) {
		try {
			parser.parseWelledorConfig(yml);
			fail("accepted : " + yml);
		} catch (WelledorException e) {
			// expected
		}
	}
}

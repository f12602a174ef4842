package welledor.engine.conf;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import welledor.template.yaml.YmlSerializer;

@Singleton
public class ConfigParser {
	@Inject
	private YmlSerializer yml;

	/**
	 * The returned config has already been normalised by verify(). Invalid values throw
	 * WelledorException.
	 */
	public WelledorConfig parseWelledorConfig(String data) {
		WelledorConfig config = yml.fromString(data, WelledorConfig.class);
		config.verify();
		return config;
	}

}

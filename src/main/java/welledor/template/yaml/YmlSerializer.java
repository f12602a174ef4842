package welledor.template.yaml;

import com.google.inject.Singleton;

import welledor.common.WelledorException;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

@Singleton
public class YmlSerializer {

	/**
	 * Reads a YAML document into a bean of the given type through its setters.
	 */
	public <T> T fromString(String data, Class<T> type) {
		try {
			return new Yaml().loadAs(data, type);
		} catch (YAMLException e) {
			throw new WelledorException("unable to read yml as " + type.getSimpleName(), e);
		}
	}
}

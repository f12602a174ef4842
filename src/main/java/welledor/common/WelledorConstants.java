package welledor.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class WelledorConstants {

	/**
	 * Fixed, so that case changes give the same result on every machine.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

	public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

	public static final String WELLEDOR_VERSION = "0.1.0";

	private WelledorConstants() {
	}
}

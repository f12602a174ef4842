/*
 * Unchecked exception the engine throws when reading, parsing, compiling or checking input fails,
 * with or without a wrapped cause.
 */
package welledor.common;

public class WelledorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WelledorException(String message) {
		super(message);
	}

	public WelledorException(String message, Throwable cause) {
		super(message, cause);
	}
}

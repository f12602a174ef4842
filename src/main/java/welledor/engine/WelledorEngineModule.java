/*
 * Guice module whose configure adds no bindings.
 */
package welledor.engine;

import com.google.inject.AbstractModule;

public class WelledorEngineModule extends AbstractModule {

	@Override
	protected void configure() {
		
	}

}

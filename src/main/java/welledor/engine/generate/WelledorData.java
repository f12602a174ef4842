package welledor.engine.generate;

/**
 * Holder that generateSoy exposes to templates as globals under the "welledor" name.
 */
class WelledorData {

    String version;
    String url;
    String name;
}

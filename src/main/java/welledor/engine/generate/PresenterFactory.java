/*
 * Builds each presenter with its constructor arguments, then lets the Guice injector fill the
 * presenter's @Inject fields before returning it. Those fields include the minifiers, compilers
 * and Soy converter. As a singleton, one factory and its injector serve every presenter it builds.
 */
package welledor.engine.generate;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import welledor.engine.conf.WelledorConfig;

import java.io.File;

@Singleton
class PresenterFactory {

    @Inject
    private Injector injector;

    public BlogPresenter newBlogPresenter(WelledorConfig config, BlogView view) {
        BlogPresenter presenter = new BlogPresenter(config, view);
        // The presenter is created with new, so Guice never constructs it; injectMembers is what
        // sets its @Inject fields, which would otherwise stay null and fail on first use.
        injector.injectMembers(presenter);
        return presenter;
    }

    public PagePresenter newPagePresenter(WelledorConfig config, PageView view) {
        PagePresenter presenter = new PagePresenter(config, view);
        injector.injectMembers(presenter);
        return presenter;
    }

    public AssetPresenter newAssetPresenter(WelledorConfig config, FileObjectView view, File sourceDir) {
        AssetPresenter presenter = new AssetPresenter(config, view, sourceDir);
        injector.injectMembers(presenter);
        return presenter;
    }

    public ResourcePresenter newResourcePresenter(WelledorConfig config, FileObjectView view, File sourceDir) {
        ResourcePresenter presenter = new ResourcePresenter(config, view, sourceDir);
        injector.injectMembers(presenter);
        return presenter;
    }

    public ErrorPresenter newErrorPresenter(WelledorConfig config, PageView pageView) {
        ErrorPresenter presenter = new ErrorPresenter(config, pageView);
        injector.injectMembers(presenter);
        return presenter;
    }
}

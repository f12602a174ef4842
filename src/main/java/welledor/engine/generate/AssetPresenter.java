/*
 * Asset presenter that adds debug logging to the inherited display step.
 */
package welledor.engine.generate;

import welledor.engine.FileUtils;
import welledor.engine.conf.WelledorConfig;
import welledor.template.Asset;

import java.io.File;

class AssetPresenter extends FileObjectPresenter<Asset> {

	AssetPresenter(WelledorConfig config, FileObjectView view, File sourceDir) {
		super(config, view, sourceDir);
	}

	@Override
	public void displayFile(Asset asset) {
		// The joined and simplified source file is used only for the log line.
		File file = FileUtils.fromPath(sourceDir, asset.getSource());
		LOG.debug("processing asset : '{}'", file);
		super.displayFile(asset);
	}

}

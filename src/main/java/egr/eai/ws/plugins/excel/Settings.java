/*
 * Owner-library configuration read from the first existing of two XML files, hot-reloaded, with
 * variable expansion and parameter formatting off so values are taken literally; its one key
 * defaults to plugins/excel/i18n/.
 */
package egr.eai.ws.plugins.excel;

import java.io.File;

import org.aeonbits.owner.Accessible;
import org.aeonbits.owner.Config;
import org.aeonbits.owner.Reloadable;

@Config.Sources({
    "file:etc/plugins/excel/config.xml",
    "file:plugins/excel/config.xml"
})
@Config.DisableFeature({ Config.DisableableFeature.VARIABLE_EXPANSION, Config.DisableableFeature.PARAMETER_FORMATTING })
@Config.HotReload
public interface Settings extends Config, Accessible, Reloadable {

  @Key("i18n_directory")
  @DefaultValue("plugins/excel/i18n/")
  File i18nDirectory();
}

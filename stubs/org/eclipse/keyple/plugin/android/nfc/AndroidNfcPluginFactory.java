// Stand-in for Keyple's Android NFC plugin (org.eclipse.keyple:keyple-plugin-android-nfc-java-lib, not
// served here). The NFC reader is a device, so this is a plain stand-in: one contactless reader
// that talks ISO 14443-4 to the IsoDep tag an NFC intent or reader mode hands it.
package org.eclipse.keyple.plugin.android.nfc;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;

import org.eclipse.keyple.core.common.CommonApiProperties;
import org.eclipse.keyple.core.common.KeyplePluginExtension;
import org.eclipse.keyple.core.common.KeyplePluginExtensionFactory;
import org.eclipse.keyple.core.plugin.PluginApiProperties;
import org.eclipse.keyple.core.plugin.spi.PluginFactorySpi;
import org.eclipse.keyple.core.plugin.spi.PluginSpi;
import org.eclipse.keyple.core.plugin.spi.reader.ReaderSpi;

public class AndroidNfcPluginFactory implements KeyplePluginExtensionFactory, PluginFactorySpi {
    public static final String PLUGIN_NAME = "AndroidNfcPlugin";
    private final Activity activity;

    AndroidNfcPluginFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getPluginApiVersion() {
        return PluginApiProperties.VERSION;
    }

    @Override
    public String getCommonApiVersion() {
        return CommonApiProperties.VERSION;
    }

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public PluginSpi getPlugin() {
        return new Plugin(activity);
    }

    static class Plugin implements PluginSpi, KeyplePluginExtension {
        private final Activity activity;

        Plugin(Activity activity) {
            this.activity = activity;
        }

        @Override
        public String getName() {
            return PLUGIN_NAME;
        }

        @Override
        public Set<ReaderSpi> searchAvailableReaders() {
            return Collections.singleton(new AndroidNfcReaderAdapter(activity));
        }

        @Override
        public void onUnregister() {
        }
    }
}

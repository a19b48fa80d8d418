package com.cytenia.ads.plugins;

/**
 * Base class of the platform adapters that PluginsManager loads by name.
 */
public abstract class IAdPluginAdapter implements IAdPlugin {
}

/*
 * A FileProvider subclass with no added behaviour, so the app has a provider class of its own.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

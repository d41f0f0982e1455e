/*
 * Adds nothing to FileProvider; it only gives the provider its own class name.
 */
package com.mivorio.dev771219.app944793;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}

/*
 * Empty subclass, so all behaviour comes from the support-library FileProvider.
 */
package com.garvidor.szjt.util;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}

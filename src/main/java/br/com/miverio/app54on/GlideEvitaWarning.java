package br.com.miverio.app54on;

import com.bumptech.glide.module.AppGlideModule;

/**
 * To avoid the warning
 *    "Applications that include Glide's annotation processor should also include an AppGlideModule
 */
public class GlideEvitaWarning extends AppGlideModule {
}

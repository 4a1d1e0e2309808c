package br.com.miverio.app54on;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type of this app's Glide API: GlideRequests keeps its default options as a
 * GlideOptions, copying other RequestOptions into a new one with apply(). It adds no option of
 * its own, so it inherits every RequestOptions method as is.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}

// Stands in for the request class of the obfuscated image loader com.b.a.r; wraps Picasso 2.5.2's RequestCreator.
package com.b.a;

import android.widget.ImageView;

/**
 * One image request: {@code a(placeholderResId)} sets the placeholder, {@code a(imageView)} loads into the view.
 */
public class RequestCreator {
	private final com.squareup.picasso.RequestCreator request;

	RequestCreator(com.squareup.picasso.RequestCreator request) {
		this.request = request;
	}

	public RequestCreator a(int placeholderResId) {
		request.placeholder(placeholderResId);
		return this;
	}

	public void a(ImageView target) {
		request.into(target);
	}
}

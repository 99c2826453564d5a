// Stands in for the obfuscated image loader com.b.a.r (Picasso's chained API); hands the work to Picasso 2.5.2.
package com.b.a;

import java.io.File;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Image loader: {@code r.a(context)} gives the loader, {@code a(resId)} or {@code a(file)} a request.
 */
public class r {
	private final Picasso picasso;

	private r(Picasso picasso) {
		this.picasso = picasso;
	}

	public static r a(Context context) {
		return new r(Picasso.with(context));
	}

	public RequestCreator a(int resourceId) {
		return new RequestCreator(picasso.load(resourceId));
	}

	public RequestCreator a(File file) {
		return new RequestCreator(picasso.load(file));
	}
}

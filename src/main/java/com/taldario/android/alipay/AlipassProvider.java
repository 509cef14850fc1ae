/*
 * Serves read-only file descriptors for .alipass files in the directory named by
 * AlipayVoucher.AlipassFilePath, found by the URI's last path segment. The provider has no table,
 * so every other operation returns null or 0.
 */
package com.taldario.android.alipay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the pass files that AlipayVoucher saves and hands to the wallet app as
 * content://com.taldario.android.privilege/&lt;platform&gt;_&lt;id&gt;.alipass, read only.
 */
public class AlipassProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Nothing is set up here, because openFile reads the directory from AlipayVoucher on each
		// call.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String name = uri.getLastPathSegment();
		// Throws FileNotFoundException while AlipassFilePath is unset, and for a last segment that
		// is missing, lacks the .alipass ending or holds a slash. Only plain file names directly
		// in that directory are opened.
		if (AlipayVoucher.AlipassFilePath == null || name == null || !name.endsWith(".alipass") || name.contains("/"))
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(AlipayVoucher.AlipassFilePath, name),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Shows saved recent search queries as suggestions in the search box, reading them through the
 * platform's recent-suggestions store. When that store returns no rows, the empty cursor is closed
 * and replaced by a one-row cursor holding a "no search history" message, whether or not the user
 * has typed anything.
 */
package com.taldario.android.privilege.activity.search;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

/**
 * 未搜索任何信息时，搜索框接收此Provider获取的信息
 */
public class CommonRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.taldario.android.privilege.activity.search.CommonRecentSuggestionsProvider";
	/**
	 * Query-only mode stores just the query text, so suggestions carry a single line of text from
	 * the store.
	 */
	public final static int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;
	/**
	 * Column layout of the placeholder cursor; it uses the SearchManager suggestion column names,
	 * and "_id" is included because cursor-backed list adapters require it.
	 */
	private static final String[] COLUMNS = { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
	        SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	public CommonRecentSuggestionsProvider() {
		// The authority and mode must be registered here, before any query reaches the superclass.
		setupSuggestions(AUTHORITY, MODE);
	}

	@Override
	public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2) {
		Cursor cursor = super.query(paramUri, paramArrayOfString1, paramString1, paramArrayOfString2, paramString2);
		Log.v("this.paramArrayOfString2[0]11111111", paramArrayOfString2[0]);
		// The first selection argument holds the text typed so far; an empty string means the
		// field has not been edited.
		if (paramArrayOfString2[0].equals("")) {// 未编辑搜索字段时
			if (cursor.getCount() == 0) {
				MatrixCursor cursor2;
				cursor2 = new MatrixCursor(COLUMNS);
				cursor2.addRow(columnValuesOfWord(0, "没有搜索记录", ""));
				// The original cursor is closed before it is replaced, so it is not left open once
				// cursor2 is returned.
				cursor.close();
				cursor = cursor2;
			}
		} else if (!paramArrayOfString2[0].equals("")) {// 编辑搜索字段后
			if (cursor.getCount() == 0) {// 无查询结果时
				MatrixCursor cursor2;
				cursor2 = new MatrixCursor(COLUMNS);
				cursor2.addRow(columnValuesOfWord(0, "没有搜索记录", ""));
				cursor.close();
				cursor = cursor2;
			}
		}
		return cursor;
	}

	private Object[] columnValuesOfWord(int id, String word, String website) {
		// The word fills both the display text and the intent data, and the website fills the
		// second text line, matching the order of COLUMNS.
		return new Object[] { id, word, website, word, };
	}
}

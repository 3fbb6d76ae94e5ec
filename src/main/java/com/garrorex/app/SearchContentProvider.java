/*
 * Content provider that serves city search results and suggestions to the Android search framework
 * from the club database. onCreate picks the authority from the app name, then builds CONTENT_URI
 * and the UriMatcher. query routes each matched URI to search, getSuggestions or getWord; each
 * opens ClubDBOpenHelper and returns a cursor with a City, State column. Inserts, updates and
 * deletes change nothing.
 */
package com.garrorex.app;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.App;
import com.garrorex.lafitnesslib.R;

public class SearchContentProvider extends ContentProvider{

	/**
	 * Set in onCreate. CONTENT_URI and buildUriMatcher both use it, so both must be built after it
	 * is chosen.
	 */
	private static String AUTHORITY;
	public static Uri CONTENT_URI;
	public static final String WORDS_MIME_TYPE =
			ContentResolver.CURSOR_DIR_BASE_TYPE + "/" +
					"com.garrorex.garrorex.android.searchclub";
	public static final String DEFINITION_MIME_TYPE =
			ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"+
					"com.garrorex.garrorex.android.searchclub";

	/**
	 * Codes that sURIMatcher.match returns; getType and query switch on them.
	 */
	private static final int SEARCH_WORDS = 0;
	private static final int GET_WORD = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;

	private static UriMatcher sURIMatcher;

	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);

		// to get definitions...

		matcher.addURI(AUTHORITY, "searchclub", SEARCH_WORDS);
		// # matches only a numeric segment, so searchclub/12 reaches GET_WORD and searchclub/abc
		// matches nothing.
		matcher.addURI(AUTHORITY, "searchclub/#", GET_WORD);

		// to get suggestions...
		matcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_SUGGEST);
		// Both forms map to SEARCH_SUGGEST. query reads the search text from selectionArgs[0], not
		// from the path.
		matcher.addURI(AUTHORITY, "search_suggest_query/*", SEARCH_SUGGEST);

		// shortcut refresh URIs; query() does not handle these
		matcher.addURI(AUTHORITY, "search_suggest_shortcut", REFRESH_SHORTCUT);
		matcher.addURI(AUTHORITY, "search_suggest_shortcut/*", REFRESH_SHORTCUT);

		return matcher;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;

	}


	@Override
	public String getType(Uri uri)
	{
		String result;

		// Use the Uri Matcher to determine what kind of URI this is.
		switch(sURIMatcher.match(uri))
		{
			case SEARCH_WORDS:
				result =  WORDS_MIME_TYPE;
				break;
			case GET_WORD:
				result = DEFINITION_MIME_TYPE;
				break;
			case SEARCH_SUGGEST:
				result = SearchManager.SUGGEST_MIME_TYPE;
				break;
			case REFRESH_SHORTCUT:
				result = SearchManager.SHORTCUT_MIME_TYPE;
				break;
			default:
				// Unmatched URIs, including those with a different authority, throw.
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return result;
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}


	@Override
	public boolean onCreate() {

		Context context = getContext();
		Resources resources = context.getResources();
		String appName = resources.getString(R.string.app_name);
		// The authority depends on whether the app_name resource contains a fixed phrase, and it
		// has to equal the authority declared for this provider for any URI to match.
		if (appName.contains("LA Fitness")){
			AUTHORITY =
					"com.garrorex.garrorex.android.app.SearchProviders";
		}else{
			AUTHORITY =
					"com.garrorex.garrorex.android.app.SearchProviders.CS";
		}

		CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/searchclub");
		sURIMatcher = buildUriMatcher();
		return false;
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result;
		// Use the UriMatcher to see what kind of query we have and format the db query accordingly
		switch (sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			// selectionArgs[0] carries the search text. A null array is rejected here, while an
			// empty array throws ArrayIndexOutOfBoundsException at the index below.
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			result = search(selectionArgs[0]);
			break;
		case GET_WORD:
			result = getWord(uri);
			break;
		case SEARCH_SUGGEST:
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			result = getSuggestions(selectionArgs[0]);
			break;
		// REFRESH_SHORTCUT URIs also land here and throw.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return result;
	}


	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	private Cursor getSuggestions(String query) {

		query = query.toLowerCase();
		// rowid as _id supplies the _id column that search suggestion cursors need; the second
		// column joins City and State as "City, State".
		String[] columns = new String[] {
				"rowid as _id",
				"City || ', ' || State  AS "+  SearchManager.SUGGEST_COLUMN_TEXT_1
		};
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		
		// Each call finds or copies the file and opens it again before matching the lowercased
		// query.
		clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
		
		clubDb.open();
		
		Cursor c = clubDb.getCityMatches(query, columns);
		clubDb.close();
		return c;
	}

	private Cursor search(String query) {
		query = query.toLowerCase();
		String[] columns = new String[] {
				"rowid as _id",
				"City || ', ' || State AS "+  SearchManager.SUGGEST_COLUMN_TEXT_1
		};
		
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		
		clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
		
		clubDb.open();

		Cursor c = clubDb.getCityMatches(query, columns);
		clubDb.close();
		return c;
	}

	/**
	 * Returns the city for the numeric row ID in the URI's last segment. This cursor has no _id
	 * column.
	 */
	private Cursor getWord(Uri uri) {
		String rowId = uri.getLastPathSegment();
		String[] columns = new String[] {
				"City || ', ' || State AS "+  SearchManager.SUGGEST_COLUMN_TEXT_1
		};
		ClubDBOpenHelper clubDb = ClubDBOpenHelper.getInstance(App.AppContext());
		
		clubDb.initializeDatabase(App.AppContext().getFilesDir().getPath());
		
		clubDb.open();

		Cursor c = clubDb.getCity(rowId, columns);
		clubDb.close();
		return c;
	}


}

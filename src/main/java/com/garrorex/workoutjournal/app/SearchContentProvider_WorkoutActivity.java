/*
 * Read-only content provider that answers search and suggestion queries for workout activities.
 * onCreate reads the authority from a string resource, builds CONTENT_URI and the UriMatcher, and
 * getType and query both route by the matcher's code. Queries lower-case the search text or take
 * the row id from the path, then run the lookup through the shared WorkoutLogDBOpenHelper
 * instance, opening it before the call and closing it after. Insert, delete and update change
 * nothing.
 */
package com.garrorex.workoutjournal.app;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.App;
import com.garrorex.garrorex.R;

public class SearchContentProvider_WorkoutActivity extends ContentProvider {
    /**
     * Both types use the same subtype; getType returns the directory form for a list match and the
     * item form for a single-row match.
     */
    public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.garrorex.garrorex.android.search_workout_activity";
    public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.garrorex.garrorex.android.search_workout_activity";

    private static final int SEARCH_WORDS = 0;
    private static final int GET_WORD = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;

    /**
     * Static and set in onCreate because the authority comes from resources; buildUriMatcher must
     * run after it is assigned, since every pattern is registered under it.
     */
    private static String AUTHORITY;
    public static Uri CONTENT_URI;

    private static UriMatcher sURIMatcher;

    /**
     * Maps each path pattern under AUTHORITY to one of four codes; '#' matches a numeric last
     * segment and '*' any text, so the bare suggest and shortcut paths and those with a trailing
     * query each map to the same code.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);


        //paths and authority mapping to codes

        //to get definitions...
        matcher.addURI(AUTHORITY, "searchactivity", SEARCH_WORDS);

        //to get a specific definition...
        matcher.addURI(AUTHORITY, "searchactivity/#", GET_WORD);

        //to get suggestions...
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_QUERY,SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_QUERY+"/*",SEARCH_SUGGEST);

        //to handle Quick Search Box requests to refresh suggestions
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        switch(sURIMatcher.match(uri)){
            case SEARCH_WORDS:
                return WORDS_MIME_TYPE;
            case GET_WORD:
                return DEFINITION_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


    @Override
    public boolean onCreate() {


        AUTHORITY = getContext().getResources().getString(R.string.workoutJournalSuggestAuthority);
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/searchactivity");

        sURIMatcher = buildUriMatcher();


        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Suggestion and word searches take the search text from selectionArgs[0], so a null array
        // is rejected here; an empty array throws ArrayIndexOutOfBoundsException at the index
        // instead. A single-row request ignores selectionArgs and uses the id in the URI.
        switch(sURIMatcher.match(uri)){
            case SEARCH_SUGGEST:
                //this uri is called by the searchmanager
                if(selectionArgs == null)
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                return getSuggestions(selectionArgs[0]);
            case SEARCH_WORDS:
                if(selectionArgs == null)
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                return search(selectionArgs[0]);
            case GET_WORD:
                return getWord(uri);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    /**
     * Lower-cases the text, so "Bench" is searched as "bench", and searches across all activity
     * types before closing the helper.
     */
    private Cursor getSuggestions(String query){
        query = query.toLowerCase();

        //Set open helper
        WorkoutLogDBOpenHelper mDictionary = WorkoutLogDBOpenHelper.getInstance(App.AppContext());
        mDictionary.open();

        Cursor cursor = mDictionary.SearchCursorFindActivity(query,WorkoutLogDBOpenHelper.activityType.all);
        mDictionary.close();
        return cursor;
    }


    /**
     * Same lookup as getSuggestions, reached through the searchactivity path instead of the
     * suggest path.
     */
    private Cursor search(String query){
        query = query.toLowerCase();

        //Set open helper
        WorkoutLogDBOpenHelper mDictionary = WorkoutLogDBOpenHelper.getInstance(App.AppContext());
        mDictionary.open();

        Cursor cursor = mDictionary.SearchCursorFindActivity(query,WorkoutLogDBOpenHelper.activityType.all);
        mDictionary.close();

        return cursor;
    }
    /**
     * The last path segment is passed on as a string, so for .../searchactivity/7 the lookup
     * receives "7".
     */
    private Cursor getWord(Uri uri){
        String rowId = uri.getLastPathSegment();

        //Set open helper
        WorkoutLogDBOpenHelper mDictionary = WorkoutLogDBOpenHelper.getInstance(App.AppContext());
        mDictionary.open();

        Cursor cursor = mDictionary.WordCursorFindActivity(rowId);
        mDictionary.close();
        return cursor;
    }



    //Read-only provider; these methods do nothing.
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

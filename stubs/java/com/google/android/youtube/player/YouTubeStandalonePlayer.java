// Plain stand-in for the YouTube Android Player API, which is not served here; called members only.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Without the YouTube player service, a video is opened by viewing its web address.
 */
public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        Uri uri = Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId));
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}

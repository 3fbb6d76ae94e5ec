/*
 * Maps a fixed text label for an amenity, league sport, about-screen entry or social network to a
 * bundled drawable, and sets that drawable on the given ImageView. Labels are compared exactly and
 * case-sensitively, one at a time in the order written. A label with no match leaves the view's
 * current image untouched.
 */
package com.garrorex.app;

import android.widget.ImageView;

import com.garrorex.lafitnesslib.R;

/**
 * Static helper with no state of its own.
 */
public class Thumbnails {
	
	
    //----------------------------------------------------------------------------------------
    // Thumbnail Images
    //----------------------------------------------------------------------------------------
	public static void getImage(ImageView childImageView, String input){		
		
	    // input must be non-null because equals is called on it; a null throws
	    // NullPointerException before any image is set.
	    if(input.equals("Racquetball Courts"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_rballcourt);
	    }
	    else if(input.equals("Squash Courts"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_squash);
	    }
	    else if(input.equals("Basketball Courts"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_bballcourt);
	    }
	    else if(input.equals("Tennis Courts"))
	    {
	    	// Tennis uses a drawable without the amen_ prefix, as do hot stretch and yoga below.
	    	childImageView.setImageResource(R.drawable.tennis);
	    }
	    else if(input.equals("Aerobics Room"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_aerorm);
	    }
	    else if(input.equals("Steam Room"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_steam);
	    }
	    else if(input.equals("Hot Stretch Room"))
	    {
	    	childImageView.setImageResource(R.drawable.hotstretch);
	    }
	    else if(input.equals("Whirlpool Spa"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_whirl);
	    }
	    else if(input.equals("Sauna"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_sauna);
	    }
	    else if(input.equals("Outdoor Pool"))
	    {
	    	// Both pool labels share one drawable, so replacing amen_pool changes the indoor and
	    	// outdoor thumbnails together.
	    	childImageView.setImageResource(R.drawable.amen_pool);
	    }
	    else if(input.equals("Indoor Pool"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_pool);
	    }
	    else if(input.equals("Towels"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_towel);
	    }
	    else if(input.equals("Kids Klub"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_kids);
	    }
	    else if(input.equals("Cycling Room"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_cyclingrm);
	    }
	    else if(input.equals("Yoga Room"))
	    {
	    	childImageView.setImageResource(R.drawable.yoga);
	    }
	    else if(input.equals("Juice Bar"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_juice);
	    }
	    else if(input.equals("Racquetball"))
	    {
	    	// The bare sport names reuse the court drawables, so "Racquetball" shows the same
	    	// image as "Racquetball Courts".
	    	childImageView.setImageResource(R.drawable.amen_rballcourt);
	    }
	    else if(input.equals("Basketball"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_bballcourt);
	    }
	    else if(input.equals("Volleyball"))
	    {
	    	// Volleyball has no court entry and uses the league drawable.
	    	childImageView.setImageResource(R.drawable.leagues_vball);
	    }
	    else if(input.equals("Squash"))
	    {
	    	childImageView.setImageResource(R.drawable.amen_squash);
	    }
	    else if(input.equals("Contact Us"))
	    { 
	    	childImageView.setImageResource(R.drawable.about_memserv);
	    }	    
	    else if(input.equals("Share this App"))
	    {
	    	childImageView.setImageResource(R.drawable.about_share);
	    }	    
	    else if(input.equals("Review this App"))
	    {
	    	childImageView.setImageResource(R.drawable.about_review);
	    }	    
	    else if(input.equals("Privacy Policy"))
	    {
	    	childImageView.setImageResource(R.drawable.about_privacy);
	    }
	    else if(input.equals("Terms & Conditions"))
	    {
	    	// The ampersand is part of the label and must match exactly.
	    	childImageView.setImageResource(R.drawable.about_terms);
	    }
	    else if(input.equals("Contact Us"))
	    {
	    	childImageView.setImageResource(R.drawable.about_terms);
	    }	    	    
	    else if(input.equals("Download latest class schedules"))
	    {
	    	// The schedule download entry reuses the share drawable.
	    	childImageView.setImageResource(R.drawable.about_share);
	    }
		
		
		/**
		 * Social Network Logo's
		 */	    
	    else if(input.equals("Facebook"))
	    { 
	    	// Social network labels map to their own icons, while "Web" and "Living Healthy Blog"
	    	// use the generic web and blog icons.
	    	childImageView.setImageResource(R.drawable.facebook_icon);
	    }
	    else if(input.equals("Twitter"))
	    { 
	    	childImageView.setImageResource(R.drawable.twitter_icon);
	    }
	    else if(input.equals("Web"))
	    { 
	    	childImageView.setImageResource(R.drawable.web_icon);
	    }
	    else if(input.equals("YouTube"))
	    { 
	    	childImageView.setImageResource(R.drawable.youtube_icon);
	    }
	    else if(input.equals("Living Healthy Blog"))
	    { 
	    	childImageView.setImageResource(R.drawable.blog_icon);
	    }
	    else if(input.equals("Google+"))
	    { 
	    	childImageView.setImageResource(R.drawable.google_plus_icon);
	    }
	    else if(input.equals("Instagram"))
	    { 
	    	childImageView.setImageResource(R.drawable.instagram_icon);
	    }
	    else if(input.equals("Foursquare"))
	    { 
	    	// Foursquare is the last label checked; any label that reaches past it is ignored
	    	// without an error.
	    	childImageView.setImageResource(R.drawable.foursquare_icon);
	    }    
	  		
	}		

}

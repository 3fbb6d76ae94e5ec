/*
 * Shows the homepage banners as a horizontal, auto-rotating slideshow with one indicator dot per
 * banner. Construction runs draw, which inflates the layout and calls SetupSlideShow to load this
 * customer's banners, read the rotation interval and build the dots, then wires the adapter,
 * scroll listener, snap helper and click handling. Rotation is a Handler loop: startBanners posts
 * runBanner, each tick advances and reposts itself, and stopBanners cancels it. Window attach and
 * detach, visibility changes and user drags start or stop the loop, and a click sends the banner
 * to analytics, tracking and BannerLib.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.App;
import com.g2.lib.G2ScreenLib;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.app.Banner;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.garrorex.R;
import com.garrorex.lib.Util;
import com.lib.AnalyticsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class HomepageShortBannerWidget extends LinearLayout {

    //SCREEN ATTRIBUTES
    private Context context;
    RecyclerView lvList;
    LinearLayoutManager lm;
    HomepageShortBannerWidget thisControl;
    RadioGroup rgDots;
    ArrayList<RadioButton> dots;

    //LOCAL USE
    public BannersOpenHelper.BannerCategory bannerCategory = BannersOpenHelper.BannerCategory.homepage;
    /**
     * Banner count, used as the exclusive bound for the random starting position.
     */
    private int adCount;
    boolean loggedIn = false;
    private int itemNumber;
    private int position;
    /**
     * Milliseconds between rotation ticks, read from preferences in SetupSlideShow.
     */
    private int BannerRotateInMs;
    private TypedArray adImgs;
    private TypedArray adLinks;
    private ArrayList<Banner> banners;
    String[] data;
    /**
     * Set by stopBanners so that a tick which is already running does not repost itself;
     * startBanners clears it.
     */
    private boolean stopRotation = false;
    private Handler handler 			= new Handler();
    /**
     * Last visibility reported to onVisibilityChanged; onAttachedToWindow restarts rotation only
     * when it is true.
     */
    private boolean isVisible = false;
    /**
     * Guards startBanners so that repeated start calls do not post more than one pending tick.
     */
    boolean bannersStarted = false;
    Util util = new Util();

    //KEEP METHODS
    public HomepageShortBannerWidget(Context context) {
        super(context, null);
        init(context,null);
    }
    public HomepageShortBannerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }
    public HomepageShortBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context,attrs);
    }
    public HomepageShortBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }
    /**
     * Context is stored before draw runs because draw and SetupSlideShow use it to inflate views
     * and read preferences.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {

        this.thisControl = this;
        this.context = context;

        this.itemNumber = itemNumber;

        this.draw();

    }
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isVisible) {
            this.startBanners();
        }
    }

    /**
     * Cancels the pending tick before detaching so the handler stops scrolling a list that is no
     * longer in the window.
     */
    @Override protected void onDetachedFromWindow() {
        this.stopBanners();
        super.onDetachedFromWindow();
    }

    /**
     * INVISIBLE and GONE both stop rotation; becoming VISIBLE starts it, subject to the guards
     * inside startBanners.
     */
    @Override protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (visibility == VISIBLE) {
            this.isVisible = true;
            this.startBanners();
        } else {
            this.isVisible = false;
            this.stopBanners();
        }
    }

    //DRAW
    private void draw() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot true returns this widget itself, so hiding myView below
        // hides the whole widget.
        View myView = li.inflate(R.layout.homepage_banner_widget_cst, this, true);
        this.lvList = myView.findViewById(R.id.lvList);
        this.rgDots = myView.findViewById(R.id.rgDots);

        // Must run after lvList and rgDots are found, because it scrolls the list and adds the
        // dots to the group.
        this.SetupSlideShow();

        //Hide if no banners
        if (this.banners.size() == 0) {
            myView.setVisibility(GONE);
            return;
        }

        try {

            //BIND ADAPTER
            HomepageShortBannerAdapter adapter = new HomepageShortBannerAdapter(this.context, this.banners);

            //SET LAYOUT MANAGER
            this.lm = new LinearLayoutManager(this.context,  LinearLayoutManager.HORIZONTAL, false);

            //SETUP LIST
            this.lvList.setLayoutManager(this.lm);
            this.lvList.setHasFixedSize(true);
            this.lvList.setAdapter(adapter);

            // A user drag stops auto-rotation. When scrolling settles, the dot of the first fully
            // visible banner is checked, so the dots follow both manual and automatic scrolls.
            lvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    int state = view.getScrollState();
                    if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                        stopBanners();
                    }
                }
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int pos = lm.findFirstCompletelyVisibleItemPosition();
                        if (dots.size() > 1 && pos >= 0 && pos <= dots.size()) {
                            dots.get(pos).setChecked(true);
                        }
                    }
                }
            });

            SnapHelperOneByOne mLinearSnapHelper = new SnapHelperOneByOne();
            mLinearSnapHelper.attachToRecyclerView(this.lvList);

            adapter.setOnItemClickListener(new OnClickListener() {
                //CLICK LISTENER
                @Override
                public void onClick(View view) {

                    // The row's layout position indexes the same list the adapter holds, so get
                    // maps the click back to its Banner.
                    int position = lvList.getChildLayoutPosition(view);
                    RecyclerView rv = lvList;
                    HomepageShortBannerAdapter bannerAdapter = (HomepageShortBannerAdapter)rv.getAdapter();
                    Banner banner = bannerAdapter.get(position);
                    bannerClicked(banner);
                }
            });

            this.startBanners();

        } catch (Exception ex) {
        }
    }

    private void SetupSlideShow() {

        try {
            Lib lib = new Lib();
            this.loggedIn = lib.IsUserLoggedIn(context);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference is stored in seconds with a default of 5, so an unset value gives
            // 5000 ms between ticks.
            BannerRotateInMs = settings.getInt("HomeScreen_BannerRotateInSeconds", 5) * 1000;

            this.banners = getBanners();

            // fall back to a single empty banner when there is nothing to show
            if (this.banners == null || this.banners.isEmpty()) {
                this.banners = new ArrayList<>();
                Banner ilb = new Banner();
                this.banners.add(ilb);
            }

            this.adCount = this.banners.size();
            // The first setup after App.BannerStart is set starts at the first banner and clears
            // the flag. Later setups pick a random index from 0 to adCount minus 1; adCount is
            // never zero because of the fallback above.
            if (App.BannerStart) {
                App.BannerStart = false;
                this.position = 0;
                this.lvList.smoothScrollToPosition(position);
            } else {
                this.position = new Random().nextInt(adCount);
                this.lvList.smoothScrollToPosition(position);
            }

            this.dots = new ArrayList<>();
            if (this.banners.size() > 0) {
                // Each dot carries its banner index as both id and tag; its click handler reads
                // the tag and scrolls to that banner.
                for (int i=0;i< this.banners.size(); i++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setId(i);
                    rb.setTag(i);

                    // Dots are 18dp squares converted to pixels, with a right margin of 10 px.
                    int px18 = G2ScreenLib.dpToPx(context,18);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(px18, px18);
                    params.rightMargin = 10;

                    rb.setButtonDrawable(R.drawable.banner_dots);
                    rb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (int)view.getTag();
                            lvList.smoothScrollToPosition(position);
                        }
                    });
                    rgDots.addView(rb, i, params);
                    dots.add(rb);
                }
                dots.get(0).setChecked(true);
            } else {
                this.rgDots.setVisibility(GONE);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Keeps only banners whose CustomerID equals the logged-in customer's ID, or 0 when logged out
     * or when no CustomerBasic is stored. For example, when logged out, banners with CustomerID 0
     * and 42 yield only the first. An exception returns whatever was collected so far, possibly an
     * empty list.
     */
    private ArrayList<Banner> getBanners() {
        ArrayList<Banner> banners = new ArrayList<>();
        try {
            BannersOpenHelper bannersOpenHelper = BannersOpenHelper.getInstance(this.context);
            ArrayList<Banner> allBanners = bannersOpenHelper.getBanners(this.bannerCategory);
            int customerId =0;
            if (this.loggedIn){
                CustomerBasic customer = (CustomerBasic)util.LoadObject(context,"CustomerBasic");
                if(customer!=null){
                    customerId = customer.ID;
                }
            }
            for (Banner banner : allBanners) {
                if (banner.CustomerID == customerId)
                    banners.add(banner);
            }

        } catch (Exception ex) {
        }
        return banners;
    }

    /**
     * Needs at least two dots, so a single banner never rotates. Each start resets to the first
     * banner and checks its dot, then posts the first tick one interval later.
     */
    private void startBanners() {
        if (bannersStarted == false) {
            if (this.dots != null && dots.size() > 1) {
                bannersStarted = true;
                this.stopRotation = false;
                this.position = 0;
                lvList.scrollToPosition(position);
                this.dots.get(this.position).setChecked(true);
                this.handler.postDelayed(this.runBanner, this.BannerRotateInMs);
            }
        }
    }

    /**
     * Clearing bannersStarted lets a later startBanners restart the loop. removeCallbacks drops a
     * queued tick, and stopRotation keeps a tick that is already executing from reposting.
     */
    private void stopBanners() {
        this.bannersStarted = false;
        this.handler.removeCallbacks(this.runBanner);
        stopRotation = true;
    }

    /**
     * Banner clicked. Tracks the click and passes the banner on to BannerLib.
     */
    private void bannerClicked(Banner banner) {

        // The analytics category and the hl_ or hnl_ action prefix depend on the login state read
        // in SetupSlideShow.
        if (this.loggedIn) {
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin),
                    "hl_banner" + String.valueOf(banner.BannerID), ""
            );
        } else {
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home),
                    "hnl_banner" + String.valueOf(banner.BannerID), ""
            );
        }

        TrackingLib tracker = new TrackingLib();
        tracker.UserTrack(this.context, "click_bannerID_" + String.valueOf(banner.BannerID));
        BannerLib bannerLib = new BannerLib();
        bannerLib.bannerClicked(this.context,banner);

    }


    /**
     * The tick method that is recursively called to rotate all the banners.
     */
    private Runnable runBanner = new Runnable() {
        @Override
        public void run() {
            try {
                if (position >= banners.size() - 1) {
                    position = 0;
                    lvList.scrollToPosition(position);
                    if (dots.size() > 1) dots.get(position).setChecked(true);
                } else {
                    position++;
                    lvList.smoothScrollToPosition(position);
                }
                if (!stopRotation) {
                    handler.postDelayed(runBanner, BannerRotateInMs);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Splits on '&' and then at the first '=' of each pair, lowercasing only the key, so
     * "Id=5&Tab=X" gives id to 5 and tab to X. A repeated key keeps its last value, and an element
     * without '=' makes substring throw.
     */
    private HashMap<String,String> GetQueryString(String query) {

        String[] elements = query.split("&");
        HashMap<String,String> results = new HashMap<String,String>();

        if (elements.length> 0) {
            for (int i = 0; i < elements.length; i++) {
                results.put(
                        elements[i].substring(0, elements[i].indexOf("=")).toLowerCase(),
                        elements[i].substring(elements[i].indexOf("=") + 1, elements[i].length())
                );
            }
        }

        return results;
    }

    public void update() {
    }

    /**
     * Picks the snap target from the visible range. A horizontal fling velocity above 400 goes to
     * the last visible item, anything below 400 (including a leftward fling) goes to the first
     * visible item, and exactly 400 keeps the current snap view.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {

            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            // Without a snap view there is no laid-out item to measure from, so no target is
            // chosen.
            final View currentView = findSnapView(layoutManager);

            if( currentView == null ){
                return RecyclerView.NO_POSITION;
            }

            // The cast assumes the attached list uses a LinearLayoutManager, as lvList does.
            LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;
            int position1 = myLayoutManager.findFirstVisibleItemPosition();
            int position2 = myLayoutManager.findLastVisibleItemPosition();

            int currentPosition = layoutManager.getPosition(currentView);
            int targetPosition = -1;

            if( velocityX > 400 ){
                targetPosition = position2;
            } else if( velocityX < 400 ) {
                targetPosition = position1;
            } else {
                targetPosition = currentPosition;
            }
            if( targetPosition == RecyclerView.NO_POSITION ){
                return RecyclerView.NO_POSITION;
            } else {
                return targetPosition;
            }
        }

    }
}

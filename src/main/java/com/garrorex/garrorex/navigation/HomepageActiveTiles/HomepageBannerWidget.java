/*
 * Shows banners as a horizontal carousel. At construction, draw inflates a layout chosen by login
 * state and brand. SetupSlideShow then loads this category's banners for the current customer (or
 * one default banner), builds a radio dot per banner, and an adapter renders them. A Handler
 * reposts runBanner every BannerRotateInMs to rotate them; rotation starts on attach or when the
 * view becomes visible, and stops on detach, hiding, a drag or a dot tap. Taps are sent to
 * analytics and tracking, then handed to BannerLib.
 */
package com.garrorex.garrorex.navigation.HomepageActiveTiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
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
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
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
import java.util.Random;

public class HomepageBannerWidget extends LinearLayout{
    String[] data;
    private Context context;
    RecyclerView lvList;
    HomepageBannerWidget thisControl;
    private ArrayList<Banner> banners;
    private int position;
    RadioGroup rgDots;
    ArrayList<RadioButton> dots;
    CardView cvBanner;
    /**
     * Only the category constructor sets this before init; changing it afterwards doesn't reload
     * the banners.
     */
    public BannersOpenHelper.BannerCategory bannerCategory = BannersOpenHelper
            .BannerCategory.homepage;
    boolean loggedIn = false;

    private TypedArray adImgs;
    private TypedArray adLinks;
    private int adCount;
    private int itemNumber;
    private int BannerRotateInMs;
    /**
     * Checked by runBanner after each step, so a run already executing when stopBanners is called
     * doesn't post itself again.
     */
    private boolean stopRotation = false;
    private Handler handler = new Handler();

    private boolean isVisible = false;

    /**
     * Guards startBanners, so repeated attach or visibility calls don't stack several pending
     * runnables.
     */
    boolean bannersStarted = false;
    Util util = new Util();

    LinearLayoutManager lm;

    public HomepageBannerWidget(Context context) {
        super(context, null);
        init(context, null);
    }

    public HomepageBannerWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomepageBannerWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public HomepageBannerWidget(Context garrorexSliderWidget, BannersOpenHelper.BannerCategory bannerCategory) {
        super(garrorexSliderWidget, null);
        this.bannerCategory = bannerCategory;
        init(garrorexSliderWidget, null);
    }

    /**
     * Every constructor calls this, so the view tree, banner list and dots are all built during
     * construction.
     */
    private void init(Context context, AttributeSet attrs) {
        thisControl = this;

        this.context = context;

        //noinspection ConstantConditions

        this.itemNumber = itemNumber;

        draw();

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Any state other than VISIBLE stops rotation; becoming visible again restarts it from the
        // first banner.
        if (visibility == View.VISIBLE) {
            isVisible = true;
            startBanners();
        } else {
            isVisible = false;
            stopBanners();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // startBanners does nothing until SetupSlideShow has built more than one dot.
        if (getVisibility() == View.VISIBLE) {
            startBanners();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBanners();
        super.onDetachedFromWindow();
    }

    private void draw() {
        View v;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Lib lib = new Lib();

        // Logged-in users get the _cst layout when BrandId is 5 and the standard layout otherwise;
        // logged-out users get their own layout.
        if(lib.IsUserLoggedIn(App.AppContext())) {
            if(App.BrandId == 5) {
                v = inflater.inflate(R.layout.homepage_banner_widget_cst, this, true);
            }
            else {
                v = inflater.inflate(R.layout.homepage_banner_widget, this, true);
            }
        }
        else {
            v = inflater.inflate(R.layout.homepage_banner_widget_logged_out, this, true);
        }


        this.lvList = (RecyclerView) v.findViewById(R.id.lvList);
        this.rgDots = (RadioGroup) v.findViewById(R.id.rgDots);

        // SetupSlideShow has to run before the adapter is created, because it fills the banners
        // list that the adapter receives. An exception anywhere in this block leaves the widget
        // partly set up, with no signal.
        try {
            lm = new LinearLayoutManager(context,  LinearLayoutManager.HORIZONTAL, false);
            lvList.setLayoutManager(lm);
            SetupSlideShow();
            lvList.setHasFixedSize(true);
            HomepageBannerAdapter adapter = new HomepageBannerAdapter(context, banners, bannerCategory);
            lvList.setAdapter(adapter);
            lvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A user drag stops auto-rotation, and it stays stopped until startBanners
                    // runs again through attach or a visibility change.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                        stopBanners();
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Once scrolling settles, the dot of the first fully visible banner is
                        // checked; -1 (no banner fully visible) is skipped.
                        int curItem = lm.findFirstCompletelyVisibleItemPosition();
                        if (dots.size() > 1 && curItem >= 0 && curItem <= dots.size())
                            dots.get(curItem).setChecked(true);
                    }
                }
            });
            SnapHelperOneByOne snapHelper = new SnapHelperOneByOne();
            snapHelper.attachToRecyclerView(lvList);


            adapter.setOnItemClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter's get returns null when the tapped view has no layout position.
                    int itemPosition = lvList.getChildLayoutPosition(view);
                    HomepageBannerAdapter adapter = (HomepageBannerAdapter) lvList.getAdapter();
                    Banner banner = adapter.get(itemPosition);
                    bannerClicked(banner);
                }
            });

            //Start rotating the banners
            startBanners();
        } catch (Exception ex) {
        }
    }

    private void SetupSlideShow() {
        try {
            loggedIn = new Lib().IsUserLoggedIn(context);
            banners = getBanners();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored seconds are scaled to milliseconds; with the key missing, 5 becomes 5000.
            BannerRotateInMs = sp.getInt("HomeScreen_BannerRotateInSeconds", 5 ) * 1000; //DEFAULT TO 5 SECONDS

            // An empty or null list is replaced by one default Banner. This keeps adCount at least
            // 1, since Random.nextInt throws for 0.
            if (banners == null || banners.isEmpty()) {
                banners = new ArrayList<>();
                Banner defaultBanner = new Banner();
                banners.add(defaultBanner);
            }


            adCount = banners.size();

            // The first carousel shown while App.BannerStart is set starts at 0 and clears the
            // flag; later ones start at a random index, for example 0..3 with four banners. When
            // rotation starts, startBanners moves back to 0.
            if (App.BannerStart) {
                App.BannerStart = false;
                position = 0;
                lvList.smoothScrollToPosition(position);
            } else {
                position = new Random().nextInt(adCount);
                lvList.smoothScrollToPosition(position);
            }
            dots = new ArrayList<RadioButton>();
            // Dots are built only for more than one banner. Each dot's id and tag equal its index,
            // and tapping one stops rotation and scrolls to that banner.
            if (banners.size() > 1) {
                for (int i = 0; i < banners.size(); i++) {
                    RadioButton r = new RadioButton(context);
                    r.setId(i);
                    r.setTag(Integer.valueOf(i));
                    // Each dot is 18dp square with a 10px right margin.
                    int px = G2ScreenLib.dpToPx(context, 18);
                    LayoutParams params = new RadioGroup.LayoutParams(px, px);
                    params.rightMargin = 10;
                    r.setButtonDrawable(R.drawable.banner_dots);
                    r.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopBanners();
                            int dotIndex = (int) v.getTag();
                            lvList.smoothScrollToPosition(dotIndex);
                        }
                    });
                    rgDots.addView(r, i, params);
                    dots.add(r);
                }
                dots.get(0).setChecked(true);
            } else {
                rgDots.setVisibility(GONE);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Keeps only banners whose CustomerID equals the current customer's ID. That ID is 0 when
     * logged out or when no CustomerBasic is stored, so a logged-out user sees only CustomerID 0
     * banners. Any error returns an empty list, which SetupSlideShow replaces with the default
     * banner.
     */
    private ArrayList<Banner> getBanners() {
        ArrayList<Banner> returnList = new ArrayList<>();
        try {
            BannersOpenHelper Soh = BannersOpenHelper.getInstance(context);
            //GET CUSTOMER BANNERS OR BASIC DEFAULT IF NOT LOGGEDIN
            int customerID = 0;
            if (loggedIn) {
                CustomerBasic customerBasic = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
                if (customerBasic != null) {
                    customerID = customerBasic.ID;
                }
            }
            ArrayList<Banner> banners = Soh.getBanners(bannerCategory);
            //Get only banners for current category (bannerCategory) and customer (customerID)
            for (Banner b : banners) {
                if(b.CustomerID == customerID) {
                    returnList.add(b);
                }
            }
        } catch (Exception ex) {
        }
        return  returnList;
    }


    /**
     * Needs rotation to be stopped and more than one dot. It resets to the first banner and
     * schedules the first step one full interval later.
     */
    private void startBanners() {
        if (bannersStarted == false && dots != null && dots.size()>1) {
            bannersStarted = true;
            stopRotation = false;
            position = 0;
            lvList.scrollToPosition(0);
            dots.get(position).setChecked(true);
            handler.postDelayed(runBanner, BannerRotateInMs);
        }
    }

    /**
     * Removes any pending step and sets stopRotation, so a step that is already running won't
     * repost itself; calling it repeatedly has no further effect.
     */
    private void stopBanners(){
        bannersStarted = false;
        handler.removeCallbacks(runBanner);
        stopRotation = true;
    }

    private Runnable runBanner = new Runnable() {
        @Override
        public void run()
        {
            try {
                // Wraps around: with three banners the position goes 0, 1, 2, then jumps without
                // animation to 0 and checks its dot. Forward steps smooth-scroll, and the
                // idle-state listener updates their dot.
                if (position >= banners.size()-1) {
                    position = 0;
                    lvList.scrollToPosition(position);
                    if (dots.size() > 1)
                        dots.get(position).setChecked(true);
                } else {
                    position++;
                    lvList.smoothScrollToPosition(position);
                }

               if(!stopRotation)
                handler.postDelayed(runBanner, BannerRotateInMs);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
        }
    };

    private void bannerClicked(Banner banner) {
        // loggedIn is the value read in SetupSlideShow; the event name carries the ID, for example
        // "hl_banner42".
        if (loggedIn) {
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home_loggedin), "hl_banner"+ String.valueOf(banner.BannerID), "");
        } else {
            AnalyticsLib.TrackEvent(getResources().getString(R.string.event_cat_home), "hnl_banner"+ String.valueOf(banner.BannerID), "");
        }
        TrackingLib trackingLib = new TrackingLib();
        trackingLib.UserTrack(context, "click_bannerID_" + String.valueOf(banner.BannerID));
        new BannerLib().bannerClicked(context, banner);
    }

    public void update() {
    }

    /**
     * Chooses the snap target from the visible range instead of the fling distance, so one fling
     * moves at most to a neighbouring visible banner. A velocityX above 400 targets the last
     * visible item and below 400 the first; exactly 400 keeps the view findSnapView picked.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {

            // This check admits any ScrollVectorProvider, but the cast below also requires a
            // LinearLayoutManager, which is what draw installs.
            if (!(lm instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(lm);

            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            final LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            int positionLower = layoutManager.findFirstVisibleItemPosition();
            int positionUpper = layoutManager.findLastVisibleItemPosition();
            int position = layoutManager.getPosition(currentView);

            if (velocityX > 400) { // flinging forward
                position = positionUpper;
            } else if (velocityX < 400) { // flinging backward or slow
                position = positionLower;
            }

            if (position == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            return position;
        }


    }

}

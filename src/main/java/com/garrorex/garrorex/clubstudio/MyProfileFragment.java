/*
 * Builds a profile screen from section records stored in the club database and stacks them in the
 * homepageBody layout, each as a LinearLayout container with a widget inside. onCreateView loads
 * sections for App.profilePageId, App.ClubBrandId and App.VariantId and publishes them through
 * App.homePageSections. It then picks each container's sizing from its layoutName and its widget
 * from its type. A section whose layoutName is not grid, v-list, table or single gets no container
 * and is skipped. A container whose type is not homepage, navbar or banner is built but never
 * added. Both switches lower-case their strings, so matching ignores case.
 */
package com.garrorex.garrorex.clubstudio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.App;
import com.garrorex.api.MyZone;
import com.garrorex.app.AppUtil;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.HomePageParameter;
import com.garrorex.app.HomepageSections;
import com.garrorex.garrorex.R;
import com.garrorex.garrorex.navigation.HomepageActiveTiles.HomepageBannerWidget;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.garrorex.garrorex.navigation.HomepageSections.HomePageSectionBottomNavigationWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionGridWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTableWidget;
import com.garrorex.garrorex.navigation.HomepageSections.HomepageSectionTilesWidget;
import com.garrorex.lib.Util;

import java.util.ArrayList;

@Deprecated
public class MyProfileFragment extends Fragment {

    MyZone mz;
    Context context;
    Util util;
    ArrayList<HomePageParameter> homePageParameters;
    int homepageType = 1;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        new AppUtil();
        // A retained instance survives configuration changes, so context is taken again from the
        // current activity in onCreateView.
        setRetainInstance(true);
        // Lets the fragment take part in its host activity's options menu callbacks.
        setHasOptionsMenu(true);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        v = inflater.inflate(R.layout.main_fragment, container, false);
        // The widgets below are created with this activity context, while the database helper is
        // opened with App.AppContext().
        context = this.getActivity();


        ClubDBOpenHelper clubDB = ClubDBOpenHelper.getInstance(App.AppContext());
        clubDB.open();
        HomepageLib homepageLib = new HomepageLib();

        homepageLib.getHomePageId();
        // Also written to a static field on App, so it is replaced each time this view is created.
        ArrayList<HomepageSections> homepageSections = clubDB.getHomePageSections(App.profilePageId, App.ClubBrandId, App.VariantId, 1);
        App.homePageSections = homepageSections;
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.homepageBody);

        for (int i = 0; i < homepageSections.size(); i++) {
            HomepageSections homepageSection = homepageSections.get(i);
            LinearLayout linearLayoutContainer = null;
            switch (homepageSection.layoutName.toLowerCase()) {
                case "grid":
                case "v-list":
                case "table": {
                    // Height 0 with weight 1.0 makes the parent LinearLayout size this container
                    // from its leftover space shared by weight. "single" below wraps its content
                    // instead.
                    linearLayoutContainer = new LinearLayout(context);
                    linearLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            0,
                            1.0f));
                    break;
                }
                case "single":
                    linearLayoutContainer = new LinearLayout(context);
                    linearLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    break;
            }

            if (linearLayoutContainer != null) {

                int colorA = 0, colorB = 0;
                // No background is set when the start colour is empty, even if an end colour
                // exists. With only a start colour, both gradient ends get the same colour, giving
                // a solid fill. Color.parseColor throws IllegalArgumentException for a string it
                // cannot parse, which stops the view from being built.
                if (homepageSection.backgroundStartColor.length() > 0) {
                    colorA = Color.parseColor(homepageSection.backgroundStartColor);
                    if (homepageSection.backgroundEndColor.length() > 0)
                        colorB = Color.parseColor(homepageSection.backgroundEndColor);
                    else
                        colorB = Color.parseColor(homepageSection.backgroundStartColor);

                    linearLayoutContainer.setBackground(homepageLib.generateBackgroundGradient(colorA, colorB));

                }

                switch (homepageSection.type.toLowerCase()) {
                    case "homepage":
                        // Inside a homepage section, v-list and single both use the tiles widget,
                        // which also receives the section's UserCanCustomize flag. grid and table
                        // use their own widgets.
                        switch (homepageSection.layoutName.toLowerCase()) {
                            case "v-list":
                            case "single": {
                                HomepageSectionTilesWidget homepageSectionWidget1 = new HomepageSectionTilesWidget(context, homepageSection.sectionId);
                                homepageSectionWidget1.userCanCustomize(homepageSection.UserCanCustomize);
                                linearLayoutContainer.addView(homepageSectionWidget1);
                                layout1.addView(linearLayoutContainer);
                                break;
                            }
                            case "grid": {
                                HomepageSectionGridWidget homepageSectionWidget = new HomepageSectionGridWidget(context, homepageSection.sectionId);
                                linearLayoutContainer.addView(homepageSectionWidget);
                                layout1.addView(linearLayoutContainer);
                                break;
                            }
                            case "table": {
                                HomepageSectionTableWidget homepageSectionTableWidget = new HomepageSectionTableWidget(context, homepageSection.sectionId);
                                linearLayoutContainer.addView(homepageSectionTableWidget);
                                layout1.addView(linearLayoutContainer);
                                break;
                            }
                        }
                        break;

                    case "navbar":
                        // The bottom navigation widget receives the host activity's simple class
                        // name. getActivity() must be non-null here, or getClass() throws.
                        HomePageSectionBottomNavigationWidget bottomNavigationWidget = new HomePageSectionBottomNavigationWidget(context, homepageSection.sectionId, this.getActivity().getClass().getSimpleName());
                        linearLayoutContainer.addView(bottomNavigationWidget);
                        layout1.addView(linearLayoutContainer);
                        break;
                    case "banner":
                        // Banner sections pass no sectionId and always show the profilepage banner
                        // category.
                        HomepageBannerWidget widget = new HomepageBannerWidget(context, BannersOpenHelper.BannerCategory.profilepage);
                        // The container is attached before the widget is added to it, the reverse
                        // of the other cases. The final view tree is the same.
                        layout1.addView(linearLayoutContainer);
                        linearLayoutContainer.addView(widget);
                        break;

                }
            }
        }


        return v;
    }

}

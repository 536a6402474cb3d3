/*
 * Shows one calendar event, looked up in the DataController cache by the "event_id" intent extra,
 * and lets the member register attendance as present, maybe or absent. onCreate picks a layout
 * with or without a header image and wires the three attendance buttons, each of which sends a
 * registration through VolleyFeedLoader. onResume fills the header and body on every resume and
 * asks VolleyFeedLoader for the registration group. onGroupResult then redraws the buttons from
 * the cached group and shows per-category counts, and eventRegisterSuccess requests the group
 * again. The fields event, module and page are set once in onCreate and read by every later
 * method.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Detail screen for a single event; every method below assumes event is non-null, which onCreate
 * and onResume guard.
 */
public class ActDetailEvent extends ParentCommunityActivity {

    /**
     * Cached event for this screen; null only when the lookup failed, in which case the activity
     * finishes before any view is built.
     */
    private Event event;
    /**
     * Module the event belongs to, or null; it supplies the fallback toolbar title and the id used
     * to load advertisements.
     */
    private nl.alvinor.socie.model.Module module;
    /**
     * Page the event belongs to, or null; when present its name is preferred over the module name
     * as the toolbar title.
     */
    private Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String event_id = getIntent().getStringExtra("event_id");

        event = DataController.getInstance().getEvent(event_id);
        // finish() does not end onCreate, so the else branch is what keeps a missing event from
        // reaching the view setup; onResume repeats the null check because it still runs after
        // finish is requested.
        if(event == null){
            finish();
        }else {
            module = DataController.getInstance().getModule(event.getModule_id());
            page = DataController.getInstance().getPage(event.getPage_id());

            // The layout depends on getEventImageUrl, which prefers the first entry in images over
            // imageUrl; initBody and onResume make the same test, so all three agree on whether
            // the header exists.
            if(TextUtils.isEmpty(getEventImageUrl())) {
                setContentView(R.layout.activity_detail);
                ToolbarHelper.init(this);
            } else {
                // The header layout puts the image behind a collapsing toolbar, so the toolbar
                // background is made transparent to let the image show through.
                setContentView(R.layout.activity_detail_header);
                ToolbarHelper.init(this);
                ToolbarHelper.setBackgroundTransparent(this);
            }

            // The event body views come from include_event inflated into this stub; every later
            // findViewById for event views depends on this inflation having happened. If the
            // layout has no stub, findViewById returns null and nothing is inflated.
            ViewStub vs =   (ViewStub) findViewById(R.id.include);
            if (vs != null) {
                vs.setLayoutResource(R.layout.include_event);
                vs.inflate();
            }

            // The attendance buttons toggle: tapping the category you are already registered for
            // sends a null category, which clears the registration, and tapping any other category
            // registers for it. Only initRegistration makes this button visible, and only when a
            // registration exists, so getRegistration is not null-checked here.
            findViewById(R.id.llPresent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the registration end date has passed, a tap only shows the closed
                    // message and sends nothing.
                    if(event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                        Toast.makeText(ActDetailEvent.this, R.string.event_label_register_closed, Toast.LENGTH_SHORT).show();
                    }else {
                        // Disabling the view blocks repeat taps while the request is in flight;
                        // initRegistration sets it enabled again the next time it redraws the
                        // buttons.
                        v.setEnabled(false);

                        String user_id = DataController.getInstance().getUserMembership().get_id();

                        // The current state comes from the cached group, so a stale cache turns a
                        // second tap into a new registration rather than a removal.
                        if (isRegisteredForCategory("PRESENT")) {
                            new VolleyFeedLoader(ActDetailEvent.this,ActDetailEvent.this).registerEvent(event.get_id(), user_id,  null);
                        } else {
                            new VolleyFeedLoader(ActDetailEvent.this,ActDetailEvent.this).registerEvent(event.get_id(), user_id,  "PRESENT");
                            // Analytics is logged only when a category is set, not when a
                            // registration is cleared.
                            UtilAnalytics.logEvent(ActDetailEvent.this, "Calendar Registration");
                        }
                    }
                }
            });

            // Same toggle as the present button, using the MAYBE category.
            findViewById(R.id.llMaybe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                        Toast.makeText(ActDetailEvent.this, R.string.event_label_register_closed, Toast.LENGTH_SHORT).show();
                    }else {
                        v.setEnabled(false);

                        String user_id = DataController.getInstance().getUserMembership().get_id();

                        if (isRegisteredForCategory("MAYBE")) {
                            new VolleyFeedLoader(ActDetailEvent.this, ActDetailEvent.this).registerEvent(event.get_id(), user_id,  null);
                        } else {
                            new VolleyFeedLoader(ActDetailEvent.this, ActDetailEvent.this).registerEvent(event.get_id(), user_id,  "MAYBE");
                            UtilAnalytics.logEvent(ActDetailEvent.this, "Calendar Registration");
                        }
                    }
                }
            });

            // Same toggle as the present button, using the ABSENT category.
            findViewById(R.id.llAbsent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                        Toast.makeText(ActDetailEvent.this, R.string.event_label_register_closed, Toast.LENGTH_SHORT).show();
                    }else {
                        v.setEnabled(false);

                        String user_id = DataController.getInstance().getUserMembership().get_id();

                        if (isRegisteredForCategory("ABSENT")) {
                            new VolleyFeedLoader(ActDetailEvent.this,ActDetailEvent.this).registerEvent(event.get_id(), user_id, null);
                        } else {
                            new VolleyFeedLoader(ActDetailEvent.this,ActDetailEvent.this).registerEvent(event.get_id(), user_id, "ABSENT");
                            UtilAnalytics.logEvent(ActDetailEvent.this, "Calendar Registration");
                        }
                    }
                }
            });

            // The screen view is logged only when an event was found, since the activity finishes
            // otherwise.
            UtilAnalytics.logScreen(this, "Calendar Item");
        }
    }

    /**
     * Content is rebuilt on every resume so that returning from another screen shows the current
     * cached data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing covers the case where onCreate called finish() because the event was
        // missing.
        if (!isFinishing() && event != null) {

            // Page name wins over module name; if both are null the toolbar keeps whatever title
            // ToolbarHelper.init set.
            if (page != null) {
                ToolbarHelper.setTitle(this, page.getName());
            } else if (module != null) {
                ToolbarHelper.setTitle(this, module.getName());
            }

            if (!TextUtils.isEmpty(getEventImageUrl())) {
                initHeader(getEventImageUrl());
            }

            initBody();
            // Registration state and counts only become final once the group request answers
            // through onGroupResult; initBody has already drawn the buttons from whatever group is
            // cached.
            getEventGroup();
        }
    }

    /**
     * Fills the views that exist only in the header layout, so each lookup is null-checked.
     */
    private void initHeader (final String url) {

        TextView txtTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        if (txtTitle != null) txtTitle.setText(event.getName());

        TextView txtSubtitle = (TextView) findViewById(R.id.tvHeaderSub);
        if(txtSubtitle != null) txtSubtitle.setText(DateHelper.getSimpleDateFormat(this, event.getBeginDate(), event.getEndDate()));

        // The photo count appears only for two or more images; for example 3 images gives the
        // common_photo_multi string formatted with 3.
        if (event.getImages() != null && event.getImages().size() > 1) {
            TextView imageCount = (TextView) findViewById(R.id.tvHeaderImages);
            if(imageCount != null) imageCount.setText(getString(R.string.common_photo_multi, event.getImages().size()));
        }

        CollapsingToolbarLayout ctl = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);

        if (ctl != null) {
            // Making the expanded title transparent leaves only tvHeaderTitle visible over the
            // image; the title shows in the theme text color once the toolbar collapses onto the
            // primary-color scrim.
            ctl.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            ctl.setCollapsedTitleTextColor(ColorHelper.getTextColor(ActDetailEvent.this));
            ctl.setContentScrimColor(ColorHelper.getPrimaryColor(ActDetailEvent.this));
            ctl.setStatusBarScrimColor(ColorHelper.getPrimaryColor(ActDetailEvent.this));
        }

        SimpleDraweeView img = (SimpleDraweeView) findViewById(R.id.imgHeader);

        if (img != null) {
            img.setImageURI(url);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActDetailEvent.this,ActPhotoViewer.class);
                    Bundle bundle = new Bundle();

                    // With an images list the viewer gets every image as a large-size URL under
                    // "urls"; otherwise the header came from imageUrl and only that single URL is
                    // passed under "url".
                    if (event.getImages() != null && event.getImages().size() > 0) {
                        ArrayList<String> eventUrls = new ArrayList<>();

                        for (KeyId keyid : event.getImages()) {
                            eventUrls.add(ImageHelper.getLargeImageById(ActDetailEvent.this, keyid.get_id()));
                        }

                        bundle.putStringArrayList("urls", eventUrls);
                    } else {
                        bundle.putString("url",url);
                    }

                    intent.putExtras(bundle);
                    ActDetailEvent.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills the body views in order; these lookups are not null-checked, so include_event must
     * provide tvName, tvDate, tvNote, llDescription and btnExternalArticle.
     */
    private void initBody () {

        TextView txtName = (TextView) findViewById(R.id.tvName);
        // Name and date appear in the body only without a header image, because initHeader already
        // shows them on the image.
        if(TextUtils.isEmpty(getEventImageUrl())) {
            txtName.setText(event.getName());
        } else {
            txtName.setVisibility(View.GONE);
        }

        TextView txtDate = (TextView) findViewById(R.id.tvDate);
        if(TextUtils.isEmpty(getEventImageUrl())) {
            txtDate.setText(DateHelper.getSimpleDateFormat(this, event.getBeginDate(), event.getEndDate()));
        } else {
            txtDate.setVisibility(View.GONE);
        }

        /** Show/hide registration sections based on event data */
        initRegistration();

        HtmlTextView tvNote = (HtmlTextView) findViewById(R.id.tvNote);
        LinearLayout llDescription = (LinearLayout) findViewById(R.id.llDescription);

        if (!TextUtils.isEmpty(event.getDescription())) {
            // HTML ignores raw newlines, so every line break is turned into a br tag.
            // Two-character endings are listed first, so "a\r\nb" becomes "a<br />b" with one
            // break rather than two.
            tvNote.setHtml(event.getDescription().replaceAll("(\r\n|\n\r|\r|\n)", "<br />"), new HtmlHttpImageGetter(tvNote));
        } else {
            llDescription.setVisibility(View.GONE);
        }

        TextView btnExternalArticle = (TextView) findViewById(R.id.btnExternalArticle);
        // The article button is only hidden here; onArticleExternal is the method that opens the
        // URL.
        if (TextUtils.isEmpty(event.getArticleUrl())) {
            btnExternalArticle.setVisibility(View.GONE);
        }

        initLocation();

        // Advertisements are keyed by module id, so none are loaded when the module is missing.
        if (module != null) {
            AdvertisementHelper.initAdvertisement(this, getWindow().getDecorView(), module.get_id());
        }

    }

    /**
     * Called from initBody on each resume and again from onGroupResult. Every section starts
     * hidden and is shown only when the event's registration data calls for it, so repeated calls
     * never leave a stale section visible.
     */
    private void initRegistration () {

        // Always hide registration overviews and registration/participation buttons
        // These are show when the option is set
        findViewById(R.id.llRegistration).setVisibility(View.GONE);
        findViewById(R.id.llRegistered).setVisibility(View.GONE);
        findViewById(R.id.llAttendance).setVisibility(View.GONE);
        findViewById(R.id.llPresent).setVisibility(View.GONE);
        findViewById(R.id.llMaybe).setVisibility(View.GONE);
        findViewById(R.id.llAbsent).setVisibility(View.GONE);
        findViewById(R.id.btnRegisterExternal).setVisibility(View.GONE);

        if (event.getRegistration() != null && event.getRegistration().getType() != null) {

            TextView tvActionRegistration = (TextView) findViewById(R.id.tvRegister);
            TextView tvActionDate = (TextView) findViewById(R.id.tvRegisterDate);

            // Only the types "APP" (in-app attendance) and "URL" (external sign-up), compared
            // case-insensitively, show anything; any other type leaves every section hidden.
            if (event.getRegistration().getType().equalsIgnoreCase("APP") || event.getRegistration().getType().equalsIgnoreCase("URL")) {

                findViewById(R.id.llRegistration).setVisibility(View.VISIBLE);

                // While registration has not opened yet, only the "register from" label with the
                // begin date is shown, and no buttons appear.
                if (event.getRegistration().getBeginDate() != null && event.getRegistration().getBeginDate().after(new Date())) {

                    tvActionRegistration.setText(R.string.event_label_register_from);
                    tvActionDate.setText(DateHelper.getSimpleDateFormat(this, event.getRegistration().getBeginDate()));

                } else {

                    // A passed end date shows the closed label and hides the date. A future end
                    // date shows the open label with that date, and with no end date neither label
                    // text is set.
                    if (event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                        tvActionRegistration.setText(R.string.event_label_register_closed);
                        tvActionDate.setVisibility(View.GONE);
                    } else if (event.getRegistration().getEndDate() != null) {
                        tvActionRegistration.setText(R.string.event_label_register_open);
                        tvActionDate.setText(DateHelper.getSimpleDateFormat(this, event.getRegistration().getEndDate()));
                    }

                    // Each category button appears only if the registration enables that category.
                    // Its on/off indicator and color come from isRegisteredForCategory, which
                    // reads the cached group.
                    if (event.getRegistration().getType().equalsIgnoreCase("APP")) {
                        findViewById(R.id.llAttendance).setVisibility(View.VISIBLE);
                        if (event.getRegistration().isCategoryPresent()) {
                            findViewById(R.id.llPresent).setVisibility(View.VISIBLE);
                            // Re-enables the button that its click handler disabled before sending
                            // a registration.
                            findViewById(R.id.llPresent).setEnabled(true);

                            if (isRegisteredForCategory("PRESENT")) {
                                findViewById(R.id.tvPresentOn).setVisibility(View.VISIBLE);
                                findViewById(R.id.tvPresentOff).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tvPresent)).setTextColor(getResources().getColor(R.color.txt_green));
                            } else {
                                findViewById(R.id.tvPresentOn).setVisibility(View.GONE);
                                findViewById(R.id.tvPresentOff).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tvPresent)).setTextColor(getResources().getColor(R.color.txt_blue));

                                // After closing, categories the member is not registered for are
                                // greyed out; the tap itself is refused in the click handler.
                                if(event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                                    ((TextView) findViewById(R.id.tvPresentOff)).setTextColor(getResources().getColor(R.color.txt_light_gray));
                                    ((TextView) findViewById(R.id.tvPresent)).setTextColor(getResources().getColor(R.color.txt_light_gray));
                                }
                            }
                        }
                        // Same handling as the present button, with yellow marking a maybe
                        // registration.
                        if (event.getRegistration().isCategoryMaybe()) {
                            findViewById(R.id.llMaybe).setVisibility(View.VISIBLE);
                            findViewById(R.id.llMaybe).setEnabled(true);

                            if (isRegisteredForCategory("MAYBE")) {
                                findViewById(R.id.tvMaybeOn).setVisibility(View.VISIBLE);
                                findViewById(R.id.tvMaybeOff).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tvMaybe)).setTextColor(getResources().getColor(R.color.txt_yellow));
                            } else {
                                findViewById(R.id.tvMaybeOn).setVisibility(View.GONE);
                                findViewById(R.id.tvMaybeOff).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tvMaybe)).setTextColor(getResources().getColor(R.color.txt_blue));

                                if(event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                                    ((TextView) findViewById(R.id.tvMaybeOff)).setTextColor(getResources().getColor(R.color.txt_light_gray));
                                    ((TextView) findViewById(R.id.tvMaybe)).setTextColor(getResources().getColor(R.color.txt_light_gray));
                                }
                            }
                        }
                        // Same handling as the present button, with red marking an absent
                        // registration.
                        if (event.getRegistration().isCategoryAbsent()) {
                            findViewById(R.id.llAbsent).setVisibility(View.VISIBLE);
                            findViewById(R.id.llAbsent).setEnabled(true);

                            if (isRegisteredForCategory("ABSENT")) {
                                findViewById(R.id.tvAbsentOn).setVisibility(View.VISIBLE);
                                findViewById(R.id.tvAbsentOff).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tvAbsent)).setTextColor(getResources().getColor(R.color.txt_red));
                            } else {
                                findViewById(R.id.tvAbsentOn).setVisibility(View.GONE);
                                findViewById(R.id.tvAbsentOff).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.tvAbsent)).setTextColor(getResources().getColor(R.color.txt_blue));

                                if(event.getRegistration().getEndDate() != null && event.getRegistration().getEndDate().before(new Date())){
                                    ((TextView) findViewById(R.id.tvAbsentOff)).setTextColor(getResources().getColor(R.color.txt_light_gray));
                                    ((TextView) findViewById(R.id.tvAbsent)).setTextColor(getResources().getColor(R.color.txt_light_gray));
                                }
                            }
                        }

                    } else if (event.getRegistration().getType().equalsIgnoreCase("URL")) {

                        // The external sign-up button needs a non-empty URL; without one a URL
                        // registration shows only the labels.
                        if (event.getRegistration().getUrl() != null && event.getRegistration().getUrl().length() > 0) {
                            // Url button
                            findViewById(R.id.btnRegisterExternal).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnRegisterExternal).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                   // The URL is read again when tapped, so it reflects the event
                                   // state at that moment.
                                   openExternalBrowser();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows how many members chose each category. This happens only for APP registrations whose
     * begin date is set and already passed, and only when the fetched group has a membership list.
     */
    private void initRegisteredMemberships (final Group group) {

        if (event.getRegistration() != null && event.getRegistration().getType() != null &&  event.getRegistration().getType().equalsIgnoreCase("APP")) {
            if (event.getRegistration().getBeginDate() != null && event.getRegistration().getBeginDate().before(new Date())) {

                if (group != null && group.getGroupMemberships() != null) {

                    findViewById(R.id.llRegistered).setVisibility(View.VISIBLE);

                    // The totals come from getCountForCategory, which reads the group held by
                    // DataController for the registration's group_id, not the group argument; the
                    // argument supplies only the id passed to the list screen.
                    if (event.getRegistration().isCategoryPresent()) {
                        ((TextView) findViewById(R.id.tvTotalPresent)).setText(String.valueOf(getCountForCategory("PRESENT")));
                        findViewById(R.id.llGroupPresent).setVisibility(View.VISIBLE);
                        findViewById(R.id.llGroupPresent).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The group list screen gets the event name, the three
                                // enabled-category flags and which category tab to open first.
                                Intent intent = new Intent(ActDetailEvent.this, ActDetailEventGroup.class);
                                intent.putExtra("group_id",group.get_id());
                                intent.putExtra("eventName", event.getName());
                                intent.putExtra("isCategoryPresent", event.getRegistration().isCategoryPresent());
                                intent.putExtra("isCategoryMaybe", event.getRegistration().isCategoryMaybe());
                                intent.putExtra("isCategoryAbsent", event.getRegistration().isCategoryAbsent());
                                intent.putExtra("selectedCategory", "PRESENT");
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(R.id.llGroupPresent).setVisibility(View.GONE);
                    }
                    if (event.getRegistration().isCategoryMaybe()) {
                        ((TextView) findViewById(R.id.tvTotalMaybe)).setText(String.valueOf(getCountForCategory("MAYBE")));
                        findViewById(R.id.llGroupMaybe).setVisibility(View.VISIBLE);
                        findViewById(R.id.llGroupMaybe).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ActDetailEvent.this, ActDetailEventGroup.class);
                                intent.putExtra("group_id",group.get_id());
                                intent.putExtra("eventName", event.getName());
                                intent.putExtra("isCategoryPresent", event.getRegistration().isCategoryPresent());
                                intent.putExtra("isCategoryMaybe", event.getRegistration().isCategoryMaybe());
                                intent.putExtra("isCategoryAbsent", event.getRegistration().isCategoryAbsent());
                                intent.putExtra("selectedCategory", "MAYBE");
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(R.id.llGroupMaybe).setVisibility(View.GONE);
                    }
                    if (event.getRegistration().isCategoryAbsent()) {
                        ((TextView) findViewById(R.id.tvTotalAbsent)).setText(String.valueOf(getCountForCategory("ABSENT")));
                        findViewById(R.id.llGroupAbsent).setVisibility(View.VISIBLE);
                        findViewById(R.id.llGroupAbsent).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ActDetailEvent.this, ActDetailEventGroup.class);
                                intent.putExtra("group_id", group.get_id());
                                intent.putExtra("eventName", event.getName());
                                intent.putExtra("isCategoryPresent", event.getRegistration().isCategoryPresent());
                                intent.putExtra("isCategoryMaybe", event.getRegistration().isCategoryMaybe());
                                intent.putExtra("isCategoryAbsent", event.getRegistration().isCategoryAbsent());
                                intent.putExtra("selectedCategory", "ABSENT");
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(R.id.llGroupAbsent).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the event location with a map image that opens a maps app when tapped. The whole
     * section is hidden when there is no location or no map URL.
     */
    private void initLocation () {
        TextView txtLocation = (TextView) findViewById(R.id.tvLocation);
        LinearLayout llLocation = (LinearLayout) findViewById(R.id.llLocation);

        if (txtLocation != null && llLocation != null) {
            if (!TextUtils.isEmpty(event.getLocation())) {
                txtLocation.setText(event.getLocation());
                // Commas become spaces before URL encoding, which turns spaces into plus signs;
                // for example "Main St 1, Town" becomes "Main St 1  Town" and then
                // "Main+St+1++Town".
                String loc = event.getLocation().replace(",", " ");
                try {
                    loc= URLEncoder.encode(loc, "UTF-8");
                }catch (Exception e) {
                    // If encoding fails, loc keeps the comma-free but unencoded text and is still
                    // used for the map URL.
                    Log.e("URLEncoder", e.getMessage());
                }

                SimpleDraweeView imgMap = (SimpleDraweeView) findViewById(R.id.imgMap);

                String mapsUrl = AddressHelper.getMapsUrl(loc,imgMap);
                // Without an imgMap view the location text stays visible but has no click action.
                if(imgMap != null){
                    if (!TextUtils.isEmpty(mapsUrl)) {
                        imgMap.setImageURI(mapsUrl);

                        llLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The map app gets the raw location text, not the encoded loc, and
                                // actionShowAddress encodes it before adding it to the query.
                                actionShowAddress(event.getLocation());
                            }
                        });
                    } else {
                        llLocation.setVisibility(View.GONE);
                    }
                }
            } else {
                llLocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registration state is only refreshed when the registration names a group, because
     * getEventGroup needs that group id to fetch it.
     */
    public void eventRegisterSuccess() {

        if (event.getRegistration() != null) {
            if (event.getRegistration().getGroup_id() != null) {
                getEventGroup();
            }
        }
    }

    /**
     * Only APP registrations use a group, so nothing is requested for URL or other types and
     * onGroupResult is not reached through this path.
     */
    private void getEventGroup () {
        if (event.getRegistration() != null && event.getRegistration().getType() != null && event.getRegistration().getType().equalsIgnoreCase("APP")) {
            new VolleyFeedLoader(this,ActDetailEvent.this).getGroup(event.getRegistration().getGroup_id());
        }
    }

    /**
     * Both steps run on every group result, so the buttons and counts are rebuilt together.
     * initRegistration reads state from DataController's cached group, not from this argument.
     */
    public void onGroupResult (Group group) {
        // Handle group result for registration
        initRegistration();

        // Handle group result for number of registrations
        initRegisteredMemberships(group);
    }

    /**
     * Returns a large-image URL for the first entry of images when that list is non-empty,
     * otherwise the event's imageUrl, which may be null or empty. It is recomputed on every call.
     */
    private String getEventImageUrl() {
        String url = event.getImageUrl();

        if (event.getImages() != null && event.getImages().size() > 0) {
            url = ImageHelper.getLargeImageById(this, event.getImages().get(0).get_id());
        }

        return url;
    }

    public void onArticleExternal (View view) {
        String url = event.getArticleUrl();

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent newIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));

        startActivity(newIntent);
    }

    private void openExternalBrowser () {
        // Same scheme handling as onArticleExternal, applied to the registration URL; the
        // analytics event is logged after the browser intent is started.
        String url = event.getRegistration().getUrl();

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent newIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));

        startActivity(newIntent);
        UtilAnalytics.logEvent(ActDetailEvent.this, "Calendar Registration External");
    }

    /**
     * The address is percent-encoded with Uri.encode before it goes into the maps query, so spaces
     * and commas in the raw location text are kept intact in the query.
     */
    public void actionShowAddress(String address) {
        String map = "http://maps.google.com/maps?q=" + Uri.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
        startActivity(intent);
    }

    /**
     * Hands the event to a calendar app through an edit intent for a calendar event item, with
     * begin and end given as epoch milliseconds. beginDate is assumed non-null.
     */
    public void onSaveEvent (View view) {

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", event.getName());
        intent.putExtra("eventLocation", event.getLocation());
        intent.putExtra("description", event.getDescription());

        intent.putExtra("beginTime", event.getBeginDate().getTime());
        // Without an end date the end time equals the begin time, giving a zero-length calendar
        // entry.
        if (event.getEndDate() != null) {
            intent.putExtra("endTime", event.getEndDate().getTime());
        } else {
            intent.putExtra("endTime", event.getBeginDate().getTime());
        }

        // If no app handles the intent, the exception is logged instead of crashing, and analytics
        // is logged only when startActivity succeeded.
        try {
            startActivity(intent);
            UtilAnalytics.logEvent(ActDetailEvent.this, "Calendar Item Saved");
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Counts the cached group's memberships whose category matches, ignoring case. For memberships
     * PRESENT, present and ABSENT, the count for "PRESENT" is 2. A null category or an uncached
     * group gives 0.
     */
    private int getCountForCategory (String category) {
        int count = 0;

        if (category != null) {
            Group group = DataController.getInstance().getGroup(event.getRegistration().getGroup_id());
            if (group != null) {

                for (int i = 0; i < group.getGroupMemberships().size(); i++) {
                    if (group.getGroupMemberships().get(i).getCategory().equalsIgnoreCase(category)) count++;
                }
            }
        }

        return count;
    }

    /**
     * True when the current user's membership in the cached registration group has the given
     * category. User id and category are both compared case-insensitively, and the loop stops at
     * the first match.
     */
    private boolean isRegisteredForCategory (final String category) {

        if (category == null) return false;

        String user_id = DataController.getInstance().getUserMembership().get_id();

        Group group = DataController.getInstance().getGroup(event.getRegistration().getGroup_id());
        if (group != null) {

            for (int i = 0; i < group.getGroupMemberships().size(); i++) {
                if (group.getGroupMemberships().get(i).get_id().equalsIgnoreCase(user_id)) {
                    if (group.getGroupMemberships().get(i).getCategory().equalsIgnoreCase(category)) {
                        return true;
                    }
                }
            }
        }

        // No cached group means not registered, so a tap on any category registers for it instead
        // of clearing it.
        return false;
    }

    /**
     * The toolbar home button behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one member's profile, looked up from the "membership_id" intent extra, and links its rows
 * to dialing, email, maps, the clipboard and other detail screens. onCreate loads the members
 * module and the membership, closes early if either is missing or the membership is hidden, and
 * picks a layout with an image header only when an avatar URL exists. onResume then either asks
 * for the module access code or calls initView, which reloads the membership and runs the header
 * and body builders; a correct code in the dialog calls initView itself. Each builder hides its
 * row or section when its data is empty. An edit result recreates the activity so the new data and
 * layout show.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.act_tennis.ActKnltbPlayer;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailMembership extends ParentCommunityActivity {

    /**
     * The members module, loaded in onCreate. Its access rule gates the screen in onResume, its
     * preferences decide how the birth date appears, and its id goes into the report ticket.
     */
    private nl.alvinor.socie.model.Module module;
    /**
     * Loaded in onCreate for the early checks and loaded again in initView on every resume. Click
     * handlers read this field when tapped, so they use whatever initView stored last.
     */
    private Membership membership;
    /**
     * Request code for the edit screen; onActivityResult recreates the activity for this code
     * whatever the result code is.
     */
    public final static int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        module = DataController.getInstance().getModuleByType("MEMBERS");
        membership = DataController.getInstance().getMembership(getIntent().getStringExtra("membership_id"));

        // With no module or membership there is nothing to gate or show, so the activity closes
        // before any layout is set.
        if (module == null || membership == null) {
            finish();
            return;
        }

        // A membership that is not visible ends the screen with a short toast instead of showing
        // any of its data.
        if (!MembershipHelper.isMembershipVisible(membership)) {
            Toast.makeText(this, R.string.membership_toast_hidden, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // With no avatar URL the plain layout is used and the full name becomes the toolbar title;
        // otherwise the header layout is used with a transparent toolbar, and initHeader puts the
        // name into the header instead.
        if (TextUtils.isEmpty(MembershipHelper.getAvatarUrl(this, membership))) {
            setContentView(R.layout.activity_detail);
            ToolbarHelper.init(this, MembershipHelper.getFullName(this, membership));
        } else {
            setContentView(R.layout.activity_detail_header);
            ToolbarHelper.init(this);
            ToolbarHelper.setBackgroundTransparent(this);
        }

        // The member content is inflated into the layout's ViewStub once here, because a ViewStub
        // can be inflated only once and onResume runs again on every return. The null check covers
        // a layout without the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.include);

        if (stub != null) {
            stub.setLayoutResource(R.layout.include_membership);
            stub.inflate();
        }

        UtilAnalytics.logScreen(this, "Member");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps a screen that is already closing from showing the access dialog or building views.
        if (!isFinishing()) {
            // Access is checked on each resume, not once, so a code can be asked for again after
            // returning to the screen. Without access the views stay unfilled until the dialog's
            // submit calls initView.
            if (!ModuleHelper.hasAccessToModule(module)) {
                showModuleAccessCodeDialog(module);
            } else {
                initView();
            }
        }
    }

    /**
     * The membership is read again by its intent id, so edits made elsewhere appear on resume; if
     * it no longer exists the screen closes. The header is filled only when the large avatar URL
     * is non-empty.
     */
    private void initView() {
        membership = DataController.getInstance().getMembership(getIntent().getStringExtra("membership_id"));

        if (membership != null) {
            String url = MembershipHelper.getLargeAvatarUrl(this, membership);
            if (!TextUtils.isEmpty(url)) {
                initHeader(url);
            }
            initBody();
        } else {
            finish();
        }
    }

    /**
     * Fills the collapsing header from the membership: full name, single-line address, theme
     * colours and the image. Each view is looked up with a null check, so a layout without these
     * views is simply skipped.
     */
    private void initHeader(final String url) {
        TextView tvTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        if (tvTitle != null && !TextUtils.isEmpty(MembershipHelper.getFullName(this, membership))) {
            tvTitle.setText(MembershipHelper.getFullName(this, membership));
        }

        TextView tvSub = (TextView) findViewById(R.id.tvHeaderSub);
        String address = AddressHelper.getAddressSingleLine(membership.getAddress());
        if (tvSub != null && !TextUtils.isEmpty(address)) {
            tvSub.setText(address);
        }

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        if (collapsingToolbarLayout != null) {
            // The expanded title is made transparent so only the header's own name text shows
            // while expanded; once collapsed, the toolbar title uses the theme text colour over
            // the primary-colour scrim.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            collapsingToolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(this));
            collapsingToolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(this));
            collapsingToolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(this));
        }

        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.imgHeader);
        if (imageView != null) {
            imageView.setImageURI(url);
            // Tapping the image opens the photo viewer with the same URL under the "url" extra.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActDetailMembership.this, ActPhotoViewer.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Runs every section builder in screen order, each against the inflated member content.
     * Because this runs on every resume, builders that fill containers clear them first, and
     * sections shown or hidden before are set again where the builder does so.
     */
    private void initBody() {
        initAbout();
        initTennis();
        initContactInfo();
        initAddress();
        initExtraFields();
        initFamilyMembers();
        initGroups();
        initTeams();
        initSaveContact();
    }

    private void initAbout() {
        // The about text toggles between collapsed and expanded on tap; an empty text hides the
        // whole about block.
        final ExpandableTextView textView = (ExpandableTextView) findViewById(R.id.tvAbout);
        LinearLayout llAbout = (LinearLayout) findViewById(R.id.llAbout);

        if (textView != null && llAbout != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getAbout())) {
                textView.setText(membership.getPerson().getAbout());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textView.toggle();
                    }
                });
            } else {
                llAbout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the tennis block only when the extra field "tennisBondsnummer" is a non-empty value.
     * The number and the "tennisRatingSingle" and "tennisRatingDouble" values are cast to String,
     * so these extra fields are expected to hold strings.
     */
    private void initTennis() {
        LinearLayout llKnltb = (LinearLayout) findViewById(R.id.llKnltb);

        TextView tvKnltbBondsnummer = (TextView) findViewById(R.id.tvKnltbBondsnummer);

        if (tvKnltbBondsnummer != null) {
            if (membership.getExtraFields() != null && !TextUtils.isEmpty((String) membership.getExtraFields().get("tennisBondsnummer"))) {
                tvKnltbBondsnummer.setText((String) membership.getExtraFields().get("tennisBondsnummer"));

                TextView tvKnltbRatingSingle = (TextView) findViewById(R.id.tvKnltbRatingSingle);
                if (tvKnltbRatingSingle != null) {
                    tvKnltbRatingSingle.setText((String) membership.getExtraFields().get("tennisRatingSingle"));
                }

                TextView tvKnltbRatingDouble = (TextView) findViewById(R.id.tvKnltbRatingDouble);
                if (tvKnltbRatingDouble != null) {
                    tvKnltbRatingDouble.setText((String) membership.getExtraFields().get("tennisRatingDouble"));
                }

                // Long press copies the number, turned into text with String.valueOf, to the
                // clipboard.
                llKnltb.setOnLongClickListener(ClipboardHelper.getLongClickListener(this, String.valueOf(membership.getExtraFields().get("tennisBondsnummer"))));

                if (membership.getExtraFields().get("tennisProfileUrl") != null || membership.getExtraFields().get("tennisBondsnummer") != null) {
                    llKnltb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The module is looked up at tap time. If the "TENNIS_KNLTB" module
                            // exists, may be opened and a number is present, the in-app player
                            // screen opens with the number; otherwise a stored "tennisProfileUrl"
                            // is opened in an outside viewer.
                            nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("TENNIS_KNLTB");

                            if (module != null && ModuleHelper.canOpenModule(module.get_id()) && membership.getExtraFields().get("tennisBondsnummer") != null) {
                                Intent intent = new Intent(ActDetailMembership.this, ActKnltbPlayer.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tennisBondsnummer", String.valueOf(membership.getExtraFields().get("tennisBondsnummer")));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (membership.getExtraFields().get("tennisProfileUrl") != null) {
                                // Starting the view intent can throw, for instance when no app
                                // handles the URL; the failure is logged and the tap does nothing
                                // instead of crashing the screen.
                                try {
                                    String url = String.valueOf(membership.getExtraFields().get("tennisProfileUrl"));

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                    // The viewer is started in a new task, separate from this
                                    // app's back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    UtilAnalytics.logEvent(ActDetailMembership.this, "KNLTB Opened");
                                } catch (Exception e) {
                                    Log.e(getClass().getSimpleName(), e.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    findViewById(R.id.tvPlayerProfile).setVisibility(View.INVISIBLE);
                }
            } else {
                llKnltb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the phone, mobile, email, birth-date and district rows. Each row is hidden when its
     * value is empty, and each shown row gets a tap action plus, for the text values, a long-press
     * copy.
     */
    private void initContactInfo() {
        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        LinearLayout llPhone = (LinearLayout) findViewById(R.id.llPhone);

        if (tvPhone != null && llPhone != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getPhoneNumber())) {
                tvPhone.setText(membership.getPerson().getPhoneNumber());

                // Long press copies the number; tap hands it to actionCall, which opens the
                // dialer.
                llPhone.setOnLongClickListener(ClipboardHelper.getLongClickListener(this, membership.getPerson().getPhoneNumber()));

                llPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionCall(membership.getPerson().getPhoneNumber());
                    }
                });
            } else {
                llPhone.setVisibility(View.GONE);
            }
        }

        TextView tvMobile = (TextView) findViewById(R.id.tvMobile);
        LinearLayout llMobile = (LinearLayout) findViewById(R.id.llMobile);

        if (tvMobile != null && llMobile != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getMobileNumber())) {
                tvMobile.setText(membership.getPerson().getMobileNumber());

                llMobile.setOnLongClickListener(ClipboardHelper.getLongClickListener(this, membership.getPerson().getMobileNumber()));

                llMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionCall(membership.getPerson().getMobileNumber());
                    }
                });
            } else {
                llMobile.setVisibility(View.GONE);
            }
        }

        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
        LinearLayout llEmail = (LinearLayout) findViewById(R.id.llEmail);

        if (tvEmail != null && llEmail != null) {
            if (!TextUtils.isEmpty(membership.getPerson().getEmailAddress())) {
                tvEmail.setText(membership.getPerson().getEmailAddress());

                llEmail.setOnLongClickListener(ClipboardHelper.getLongClickListener(this, membership.getPerson().getEmailAddress()));

                llEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionEmail(membership.getPerson().getEmailAddress());
                    }
                });
            } else {
                llEmail.setVisibility(View.GONE);
            }
        }

        TextView tvAge = (TextView) findViewById(R.id.tvAge);
        LinearLayout llBirthDate = (LinearLayout) findViewById(R.id.llBirthDate);

        if (tvAge != null && llBirthDate != null) {
            if (membership.getPerson().getBirthDate() != null) {
                // The default text is the age in whole years put into membership_years_old. For
                // example, a birth date 30 years and 8 months ago gives "30".
                tvAge.setText(getString(R.string.membership_years_old, String.valueOf(DateHelper.getAgeInFullYears(membership.getPerson().getBirthDate()))));

                // The module's birthDate preference, compared ignoring case, changes this default.
                // "HIDE" hides the row. "DATE" relabels the row and shows only the date.
                // "AGE_DATE" shows the age followed by the date in brackets, such as the age text
                // then " (" date ")". Any other value, or none, keeps the age alone.
                if (module != null && module.getPreferences() != null && module.getPreferences().getBirthDate() != null) {
                    if (module.getPreferences().getBirthDate().equalsIgnoreCase("HIDE")) {
                        llBirthDate.setVisibility(View.GONE);
                    } else if (module.getPreferences().getBirthDate().equalsIgnoreCase("DATE")) {
                        TextView tvLabelAge = (TextView) findViewById(R.id.tvLabelAge);
                        tvLabelAge.setText(R.string.membership_label_birth_date);
                        tvAge.setText(DateHelper.getDateNoTime(this, membership.getPerson().getBirthDate(), true));
                    } else if (module.getPreferences().getBirthDate().equalsIgnoreCase("AGE_DATE")) {
                        tvAge.setText(getString(R.string.membership_years_old, String.valueOf(DateHelper.getAgeInFullYears(membership.getPerson().getBirthDate()))) + " (" + DateHelper.getDateNoTime(this, membership.getPerson().getBirthDate(), true) + ")");
                    }
                }
            } else {
                llBirthDate.setVisibility(View.GONE);
            }
        }

        TextView tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        LinearLayout llDistrict = (LinearLayout) findViewById(R.id.llDistrict);

        if (tvDistrict != null && llDistrict != null) {
            // Only the first district group is shown and opened; further districts are ignored.
            // The list is expected to be non-null, since size() is called on it directly.
            final List<Group> membershipDistricts = DataController.getInstance().getGroupsByTypeForMembership("DISTRICT", membership.get_id(), false);

            if (membershipDistricts.size() > 0) {
                tvDistrict.setText(GroupHelper.getName(this, membershipDistricts.get(0)));

                // The final list is captured by the listener, so the tap opens the same first
                // district that was displayed.
                llDistrict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActDetailMembership.this, ActDetailGroup.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("group_id", membershipDistricts.get(0).get_id());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            } else {
                llDistrict.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the multi-line address. The map image and the tap and long-press actions are set only
     * when a map URL comes back. The URL is asked for before the image view's null check, so
     * getMapsUrl is also called when the view is missing.
     */
    private void initAddress() {
        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);

        LinearLayout llAddress = (LinearLayout) findViewById(R.id.llAddress);

        if (tvAddress != null && llAddress != null) {
            if (!TextUtils.isEmpty(AddressHelper.getAddressMultiLine(membership.getAddress()))) {
                tvAddress.setText(AddressHelper.getAddressMultiLine(membership.getAddress()));

                SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.imgMap);
                String mapsUrl = AddressHelper.getMapsUrl(membership.getAddress(), imageView);
                if (imageView != null && !TextUtils.isEmpty(mapsUrl)) {
                    imageView.setImageURI(mapsUrl);

                    llAddress.setOnLongClickListener(ClipboardHelper.getLongClickListener(this, AddressHelper.getAddressMultiLine(membership.getAddress())));

                    llAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap builds the address again from the current membership and
                            // opens it in a maps viewer through actionShowAddress.
                            actionShowAddress(AddressHelper.getAddressMultiLine(membership.getAddress()));
                        }
                    });
                }

            } else {
                llAddress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists the member's values for the community's extra field definitions. Only definitions that
     * are not hidden and have type "TEXTBOX" (compared ignoring case) are considered, and a row is
     * added only when the member's value is non-empty. If no definitions exist the container is
     * hidden; if definitions exist but no value does, it stays visible and empty.
     */
    private void initExtraFields() {

        LinearLayout llExtraFields = (LinearLayout) findViewById(R.id.llExtraFields);

        if (llExtraFields != null) {
            // The container is cleared first so a second initView on resume does not add every row
            // twice.
            llExtraFields.removeAllViews();

            List<ExtraField> extraFields = DataController.getInstance().getExtraFields();
            if (extraFields != null && extraFields.size() > 0) {
                for (ExtraField extraField : extraFields) {
                    if (!extraField.isHidden() && extraField.getVariableType().equalsIgnoreCase("TEXTBOX")) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.widget_label_value, null);

                        TextView name = (TextView) layout.findViewById(R.id.tvName);
                        if (name != null) {
                            name.setText(extraField.getFieldName());
                        }

                        TextView sub = (TextView) layout.findViewById(R.id.tvSub);
                        if (sub != null) {
                            // The value stays "" when the member has no extra-field map. A missing
                            // key yields null, which TextUtils.isEmpty treats as empty, so that
                            // row is built but never added.
                            String value = "";

                            if (membership.getExtraFields() != null) {
                                value = (String) membership.getExtraFields().get(extraField.get_id());
                            }

                            sub.setText(value);

                            // The long-press copy is attached before the emptiness check, but only
                            // rows that are added can be pressed.
                            layout.setOnLongClickListener(ClipboardHelper.getLongClickListener(this, value));

                            if (!TextUtils.isEmpty(value)) {
                                llExtraFields.addView(layout);
                            }
                        }
                    }
                }
            } else {
                llExtraFields.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists relatives that share the "scipioPeCode" extra-field value. The section is hidden first
     * and shown again only when the family list has more than one entry, so a resume with fewer
     * relatives does not leave a stale section.
     */
    private void initFamilyMembers() {
        LinearLayout llFamily = (LinearLayout) findViewById(R.id.llFamily);
        llFamily.setVisibility(View.GONE);

        LinearLayout llMemberFamily = (LinearLayout) findViewById(R.id.llMemberFamily);
        // Cleared on every run so repeated resumes do not duplicate the tiles.
        llMemberFamily.removeAllViews();

        if (membership.getExtraFields() != null) {
            String scipionPeCode = membership.getExtraFields().get("scipioPeCode") != null ? String.valueOf(membership.getExtraFields().get("scipioPeCode")) : null;

            if (scipionPeCode != null) {
                final List<Membership> familyMemberships = DataController.getInstance().getMembershipsForFamily(scipionPeCode);

                // A family list of a single entry shows no section. With two entries, for example
                // this member and a parent, both tiles appear.
                if (familyMemberships.size() > 1) {
                    for (final Membership familyMembership : familyMemberships) {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_membership_small, null);

                        TextView tvAvatar = (TextView) layout.findViewById(R.id.tvAvatar);
                        SimpleDraweeView imgAvatar = (SimpleDraweeView) layout.findViewById(R.id.imgAvatar);
                        tvAvatar.setText(MembershipHelper.getAvatarInitials(familyMembership));

                        String avatarUrl = MembershipHelper.getAvatarUrl(this, familyMembership, true);

                        // Without an avatar URL the image is hidden, leaving the initials text
                        // from tvAvatar.
                        if (avatarUrl != null) {
                            imgAvatar.setVisibility(View.VISIBLE);
                            imgAvatar.setImageURI(avatarUrl);
                        } else {
                            imgAvatar.setVisibility(View.GONE);
                        }

                        TextView tvName = (TextView) layout.findViewById(R.id.tvName);
                        if (tvName != null) {
                            tvName.setText(MembershipHelper.getFirstName(familyMembership));
                        }

                        // The shown member's own tile gets no tap handler, so tapping it does not
                        // open the same profile again; any other tile opens a new instance of this
                        // screen for that relative.
                        if (!membership.get_id().equalsIgnoreCase(familyMembership.get_id())) {
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(ActDetailMembership.this, ActDetailMembership.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("membership_id", familyMembership.get_id());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }

                        llMemberFamily.addView(layout);
                    }

                    llFamily.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lists the member's visible groups. Each row shows the group name, the member's title in that
     * group when there is one, and the avatar or its initials; a tap opens ActDetailGroup. The
     * section is set visible or gone on each run to match the current list.
     */
    private void initGroups() {

        LinearLayout llMemberGroups = (LinearLayout) findViewById(R.id.llMemberGroups);

        if (llMemberGroups != null) {
            llMemberGroups.removeAllViews();

            List<Group> groups = GroupHelper.getMembershipGroupsVisible(membership.get_id());
            if (groups != null && groups.size() > 0) {
                LinearLayout llGroupsSection = (LinearLayout) findViewById(R.id.llGroups);
                if (llGroupsSection != null) {
                    llGroupsSection.setVisibility(View.VISIBLE);
                }
                for (final Group group : groups) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.widget_group, null);

                    TextView tvName = (TextView) layout.findViewById(R.id.tvName);

                    tvName.setText(GroupHelper.getName(this, group));

                    TextView tvSub = (TextView) layout.findViewById(R.id.tvSub);
                    // The title comes from the group-membership record for this group and member
                    // pair. When the record is missing or its title is empty, the sub line is
                    // hidden.
                    GroupMembership groupMembership = DataController.getInstance().getGroupMembership(group.get_id(), membership.get_id());
                    if (groupMembership != null && !TextUtils.isEmpty(groupMembership.getTitle())) {
                        tvSub.setText(groupMembership.getTitle());
                        tvSub.setVisibility(View.VISIBLE);
                    } else {
                        tvSub.setVisibility(View.GONE);
                    }

                    SimpleDraweeView imgAvatar = (SimpleDraweeView) layout.findViewById(R.id.imgAvatar);

                    TextView tvAvatar = (TextView) layout.findViewById(R.id.tvAvatar);
                    tvAvatar.setText(GroupHelper.getAvatarInitials(group));

                    String avatarUrl = GroupHelper.getAvatarUrl(this, group, false);

                    if (avatarUrl != null) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageURI(avatarUrl);
                    } else {
                        imgAvatar.setVisibility(View.GONE);
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ActDetailMembership.this, ActDetailGroup.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("group_id", group.get_id());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    llMemberGroups.addView(layout);
                }
            } else {
                LinearLayout llGroups = (LinearLayout) findViewById(R.id.llGroups);
                if (llGroups != null) {
                    llGroups.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Works like initGroups, but for the member's visible teams, and a tap opens ActDetailTeam.
     * The team id is still passed under the "group_id" key.
     */
    private void initTeams() {

        LinearLayout llMemberTeams = (LinearLayout) findViewById(R.id.llMemberTeams);

        if (llMemberTeams != null) {
            llMemberTeams.removeAllViews();

            List<Group> teams = GroupHelper.getMembershipTeamsVisible(membership.get_id());
            if (teams != null && teams.size() > 0) {
                LinearLayout llTeamsSection = (LinearLayout) findViewById(R.id.llTeams);
                if (llTeamsSection != null) {
                    llTeamsSection.setVisibility(View.VISIBLE);
                }
                for (final Group team : teams) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.widget_group, null);

                    TextView tvName = (TextView) layout.findViewById(R.id.tvName);

                    tvName.setText(GroupHelper.getName(this, team));

                    TextView tvSub = (TextView) layout.findViewById(R.id.tvSub);
                    GroupMembership groupMembership = DataController.getInstance().getGroupMembership(team.get_id(), membership.get_id());
                    if (groupMembership != null && !TextUtils.isEmpty(groupMembership.getTitle())) {
                        tvSub.setText(groupMembership.getTitle());
                        tvSub.setVisibility(View.VISIBLE);
                    } else {
                        tvSub.setVisibility(View.GONE);
                    }

                    SimpleDraweeView imgAvatar = (SimpleDraweeView) layout.findViewById(R.id.imgAvatar);

                    TextView tvAvatar = (TextView) layout.findViewById(R.id.tvAvatar);
                    tvAvatar.setText(GroupHelper.getAvatarInitials(team));

                    String avatarUrl = GroupHelper.getAvatarUrl(this, team, false);

                    if (avatarUrl != null) {
                        imgAvatar.setVisibility(View.VISIBLE);
                        imgAvatar.setImageURI(avatarUrl);
                    } else {
                        imgAvatar.setVisibility(View.GONE);
                    }

                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ActDetailMembership.this, ActDetailTeam.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("group_id", team.get_id());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    llMemberTeams.addView(layout);
                }
            } else {
                LinearLayout llTeams = (LinearLayout) findViewById(R.id.llTeams);
                if (llTeams != null) {
                    llTeams.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the add-to-contacts button when the shown membership is the user's own, comparing ids
     * ignoring case. If there is no user membership, the button stays visible.
     */
    private void initSaveContact() {
        if (DataController.getInstance().getUserMembership() != null
                && membership.get_id().equalsIgnoreCase(DataController.getInstance().getUserMembership().get_id())) {
            findViewById(R.id.btnAddToContacts).setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. A
     * failure to start it is logged rather than thrown.
     */
    private void actionCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);

        intent.setData(Uri.parse("tel:" + phoneNumber));

        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Sends a plain-text share intent with the address in EXTRA_EMAIL, so any app that accepts
     * plain-text sends may be offered. A failure to start it is logged.
     */
    private void actionEmail(String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        try {
            startActivity(emailIntent);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    public void actionShowAddress(String address) {
        // Uri.encode escapes the spaces and line breaks of the multi-line address. For example,
        // "Main 1\nTown" becomes "Main%201%0ATown" in the query.
        String mapsUrl = "http://maps.google.com/maps?q=" + Uri.encode(address);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(mapsUrl));
        startActivity(intent);
    }

    /**
     * Opens the system insert-contact screen prefilled from the person. Email, phone and mobile
     * are added only when non-empty; the name is always added.
     */
    public void actionSaveMember(View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (membership.getPerson().getEmailAddress() != null
                && !membership.getPerson().getEmailAddress().equals("")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL,
                    membership.getPerson().getEmailAddress());
        }
        if (membership.getPerson().getPhoneNumber() != null
                && !membership.getPerson().getPhoneNumber().equalsIgnoreCase("")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE,
                    membership.getPerson().getPhoneNumber());
        }
        if (membership.getPerson().getMobileNumber() != null
                && !membership.getPerson().getMobileNumber().equalsIgnoreCase("")) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,
                    membership.getPerson().getMobileNumber());
        }

        // The name joins first, middle and last name with single spaces. For example "Jan", "van",
        // "Dijk" gives "Jan van Dijk"; an empty middle name is left out.
        intent.putExtra(ContactsContract.Intents.Insert.NAME,
                (membership.getPerson().getFirstName() + " "
                        + (TextUtils.isEmpty(membership.getPerson().getMiddleName()) ? "" : membership.getPerson().getMiddleName() + " ")
                        + membership.getPerson().getLastName()));
        // The phone types are set unconditionally: the phone number is stored as home and the
        // mobile number as mobile, and a type without its number has nothing to apply to.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        startActivity(intent);
    }

    /**
     * Shows a dialog asking for the module access code. Submit compares the typed text with the
     * module's access code exactly, case included. On a match it stores the text as the access
     * token, builds the views and dismisses; otherwise it shows the wrong-code message and keeps
     * the dialog open.
     */
    private void showModuleAccessCodeDialog(final nl.alvinor.socie.model.Module module) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_module_access_code, null);

        final EditText etAccessCode = (EditText) view.findViewById(R.id.etAccessCode);
        final TextView tvWrongAccessCode = (TextView) view.findViewById(R.id.tvWrongAccessCode);

        builder.setView(view);

        // show() returns the dialog that the submit handler dismisses and that the dismiss
        // listener is attached to, so it is built before either is wired.
        final AlertDialog dialog = builder.show();

        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected before the comparison, so an empty typed code never
                // matches.
                if (etAccessCode.getText().toString().length() > 0 && module.getPreferences().getAccessCode().equals(etAccessCode.getText().toString())) {
                    DataController.getInstance().setModuleAccessToken(etAccessCode.getText().toString());
                    initView();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    tvWrongAccessCode.setVisibility(View.VISIBLE);
                }
            }
        });

        // Any dismissal, including back or a tap outside, closes the activity unless access now
        // exists. After a correct code the token is stored before dismiss, so the check runs with
        // it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!ModuleHelper.hasAccessToModule(module)) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_membership, menu);

        // The edit action is switched on only when the shown membership is the user's own,
        // comparing ids ignoring case.
        if (DataController.getInstance().getUserMembership() != null &&
                DataController.getInstance().getUserMembership().get_id().equalsIgnoreCase(membership.get_id())) {
            menu.findItem(R.id.action_edit).setVisible(true);
        }

        MenuHelper.init(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back. Report opens a ticket screen with the module id and the key-value pair
        // "membership_id" and this id. Edit opens the user's membership edit screen for a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_report:
                Intent intent = new Intent(this, ActTicket.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module.get_id());
                bundle.putString("idKey", "membership_id");
                bundle.putString("idValue", membership.get_id());
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            case R.id.action_edit:
                Intent editIntent = new Intent(this, ActUserMembershipEdit.class);
                startActivityForResult(editIntent, REQUEST_CODE);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for the edit request recreates the activity. This reruns onCreate, so a
        // changed avatar can switch between the plain and header layouts, and it rebuilds the
        // menu.
        if (requestCode == REQUEST_CODE) {
            recreate();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

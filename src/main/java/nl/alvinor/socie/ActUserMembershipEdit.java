/*
 * Activity where the signed-in user edits their own membership: name, about text, gender, birth
 * date, address, contact details, the visibility switch, member text extra fields and the avatar.
 * onCreate binds the views, wires the listeners and builds the extra-field inputs once, and
 * onResume fills every field from the cached membership each time the screen returns.
 * userMembership is set in onResume and then shared by setGender, showDatePicker and the save,
 * which all write into its person. Saving builds a new Membership from the form and hands it to
 * VolleyFeedLoader; the avatar goes crop activity, onActivityResult, FileHelper, onBitmapSuccess,
 * photo upload, onUploadPhotoResult, membership update. The public result methods are not called
 * inside this class and serve as the later steps of those flows.
 */
package nl.alvinor.socie;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.MembershipPerson;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserMembershipEdit extends ParentCommunityActivity {

    private EditText streetName;
    private EditText houseNumber;
    private EditText addition;
    private EditText postalCode;
    private EditText city;
    private EditText country;
    private EditText firstName;
    private EditText middleName;
    private EditText lastName;
    private EditText etAbout;
    private EditText birthDate;
    private EditText emailAddress;
    private EditText phoneNumber;
    private EditText mobileNumber;
    private SimpleDraweeView imgAvatar;
    private TextView tvAvatar;
    private RelativeLayout rlAvatar;
    private LinearLayout llExtraFields;
    /**
     * Cached membership read in onResume; setGender, showDatePicker, onMembershipSave and the
     * gender rows dereference it and its person, so they depend on onResume having run first.
     */
    private Membership userMembership;
    private ProgressBar progressBarLoading;
    /**
     * Extra field definitions, read once in onCreate; onResume uses them only to decide whether
     * populateExtraFields has anything to fill.
     */
    private List<ExtraField> extraFields;
    private Switch switchMembershipVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_membership_edit);

        ToolbarHelper.init(this, getString(R.string.user_membership_edit_title));

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        progressBarLoading.setVisibility(View.GONE);

        tvAvatar = (TextView) findViewById(R.id.tvAvatar);
        imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);

        rlAvatar = (RelativeLayout) findViewById(R.id.rlAvatar);
        // The cropper is locked to a 1:1 ratio, and its result returns through onActivityResult
        // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        rlAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start picker to get image for cropping and then use the image in cropping activity
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .setFixAspectRatio(true)
                        .start(ActUserMembershipEdit.this);
            }
        });

        firstName = (EditText) findViewById(R.id.firstName);
        middleName = (EditText) findViewById(R.id.middleName);
        lastName = (EditText) findViewById(R.id.lastName);
        etAbout = (EditText) findViewById(R.id.etAbout);
        birthDate = (EditText) findViewById(R.id.birthDate);
        // The picker opens when the field gains focus rather than on a click, so both the date
        // handler and the dismiss listener move focus to streetName; that way a later tap on
        // birthDate gains focus again and reopens the picker.
        birthDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker();
                }
            }
        });

        // Each gender row passes a fixed constant to setGender, which both stores it in the person
        // and updates the icons.
        findViewById(R.id.llMale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender("MALE");
            }
        });
        findViewById(R.id.llFemale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender("FEMALE");
            }
        });
        findViewById(R.id.llUnknown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender("UNKNOWN");
            }
        });

        streetName = (EditText) findViewById(R.id.streetName);
        houseNumber = (EditText) findViewById(R.id.houseNumber);
        addition = (EditText) findViewById(R.id.addition);
        postalCode = (EditText) findViewById(R.id.postalCode);
        city = (EditText) findViewById(R.id.city);
        country = (EditText) findViewById(R.id.country);

        emailAddress = (EditText) findViewById(R.id.emailAddress);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);

        // Called only here, because it appends views; calling it again, for example from onResume,
        // would add a second input for each field.
        initExtraFields();

        switchMembershipVisible = (Switch) findViewById(R.id.switchMembershipVisible);

        UtilAnalytics.logScreen(this, "Member Update");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so field contents are rewritten from the cached membership each
        // time the activity comes back to the front.
        if (!isFinishing()) {
            nl.alvinor.socie.model.Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");

            // Without a MEMBERS module there is nothing to edit here and the activity closes.
            if (membersModule != null) {

                // Sections are hidden only when preferences exist and forbid editing; a module
                // with null preferences leaves every section visible.
                if (membersModule.getPreferences() != null && !membersModule.getPreferences().isMembershipEditable()) {
                    findViewById(R.id.llContainerPerson).setVisibility(View.GONE);
                    findViewById(R.id.llContainerAddress).setVisibility(View.GONE);
                    findViewById(R.id.llContainerContact).setVisibility(View.GONE);
                    findViewById(R.id.llContainerExtraFields).setVisibility(View.GONE);
                }

                if (CommunityHelper.isAllUnitedCommunity(DataController.getInstance().getCommunity())) { // Hide membership visible for AllUnited
                    findViewById(R.id.llMembershipVisible).setVisibility(View.GONE);
                }

                // Every step below dereferences this membership without a null check.
                userMembership = DataController.getInstance().getUserMembership();

                // Avatar
                tvAvatar.setText(MembershipHelper.getAvatarInitials(userMembership));
                String imgUrl = MembershipHelper.getAvatarUrl(this, userMembership, false);
                if (imgUrl != null) {
                    imgAvatar.setVisibility(View.VISIBLE);
                    imgAvatar.setImageURI(imgUrl);
                } else {
                    imgAvatar.setVisibility(View.GONE);
                }

                if (userMembership.getPerson() != null) {
                    firstName.setText(userMembership.getPerson().getFirstName());
                    middleName.setText(userMembership.getPerson().getMiddleName());
                    lastName.setText(userMembership.getPerson().getLastName());
                    etAbout.setText(userMembership.getPerson().getAbout());

                    // With no stored birth date the field is left as it is, and showDatePicker
                    // then starts at today.
                    if (userMembership.getPerson().getBirthDate() != null) {
                        birthDate.setText(DateHelper.getDateNoTime(getApplicationContext(), userMembership.getPerson().getBirthDate(), true));
                    }

                    emailAddress.setText(userMembership.getPerson().getEmailAddress());
                    phoneNumber.setText(userMembership.getPerson().getPhoneNumber());
                    mobileNumber.setText(userMembership.getPerson().getMobileNumber());

                    // A null or empty gender selects UNKNOWN, which setGender also writes back
                    // into the person.
                    if (TextUtils.isEmpty(userMembership.getPerson().getGender())) {
                        setGender("UNKNOWN");
                    } else {
                        setGender(userMembership.getPerson().getGender());
                    }
                } else {
                    // The save, the gender options, the birth date picker and the avatar upload
                    // write into the person, so a membership without one gets an empty person.
                    userMembership.setPerson(new MembershipPerson());
                }
                if (userMembership.getAddress() != null) {
                    streetName.setText(userMembership.getAddress().getStreetName());
                    houseNumber.setText(userMembership.getAddress().getHouseNumber());
                    addition.setText(userMembership.getAddress().getAddition());
                    postalCode.setText(userMembership.getAddress().getPostalCode());
                    city.setText(userMembership.getAddress().getCity());
                    country.setText(userMembership.getAddress().getCountry());
                }
                // Null preferences leave the switch at its layout default; the save then creates
                // new preferences from that state.
                if (userMembership.getPreferences() != null) {
                    switchMembershipVisible.setChecked(userMembership.getPreferences().isMembershipVisible());
                }

                // Values are filled only when definitions exist, since llExtraFields is assigned
                // only in that case.
                if (extraFields != null && extraFields.size() > 0) {
                    populateExtraFields();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Stores the value in the person, resets all three icons and labels to the unselected look,
     * then highlights one. Matching ignores case, and any value other than MALE or FEMALE
     * highlights the unknown option while the value itself is stored unchanged; "female" selects
     * the female row, "OTHER" selects unknown but is saved as "OTHER".
     */
    private void setGender(String gender) {
        userMembership.getPerson().setGender(gender);
        ((ImageView) findViewById(R.id.ivMale)).setImageResource(R.drawable.ic_male);
        ((ImageView) findViewById(R.id.ivFemale)).setImageResource(R.drawable.ic_female);
        ((ImageView) findViewById(R.id.ivUnknown)).setImageResource(R.drawable.ic_unknown);

        ((TextView) findViewById(R.id.labelMale)).setTextColor(getResources().getColor(R.color.txt_light_gray));
        ((TextView) findViewById(R.id.labelFemale)).setTextColor(getResources().getColor(R.color.txt_light_gray));
        ((TextView) findViewById(R.id.labelUnknown)).setTextColor(getResources().getColor(R.color.txt_light_gray));

        if (gender.equalsIgnoreCase("MALE")) {
            ((ImageView) findViewById(R.id.ivMale)).setImageResource(R.drawable.ic_male_selected);
            ((TextView) findViewById(R.id.labelMale)).setTextColor(getResources().getColor(R.color.txt_default));
        } else if (gender.equalsIgnoreCase("FEMALE")) {
            ((ImageView) findViewById(R.id.ivFemale)).setImageResource(R.drawable.ic_female_selected);
            ((TextView) findViewById(R.id.labelFemale)).setTextColor(getResources().getColor(R.color.txt_default));
        } else {
            ((ImageView) findViewById(R.id.ivUnknown)).setImageResource(R.drawable.ic_unknown_selected);
            ((TextView) findViewById(R.id.labelUnknown)).setTextColor(getResources().getColor(R.color.txt_default));
        }
    }

    /**
     * Builds one input per definition that belongs to MEMBER, is not hidden and is a TEXTBOX. Each
     * input is tagged with the field id so populateExtraFields and onMembershipSave can find it
     * with findViewWithTag, and non-editable fields are shown but disabled.
     */
    private void initExtraFields() {
        extraFields = DataController.getInstance().getExtraFields();
        if (extraFields != null && extraFields.size() > 0) {

            llExtraFields = (LinearLayout) findViewById(R.id.llExtraFields);

            for (ExtraField ef : extraFields) {
                // Only display member fields and types shown in this view.
                if (ef.getCorrespondingModel().equalsIgnoreCase("MEMBER") && !ef.isHidden() && ef.getVariableType().equalsIgnoreCase("TEXTBOX")) {
                    TextInputLayout inputLayout = (TextInputLayout) (LayoutInflater.from(this).inflate(R.layout.view_edit_text, llExtraFields, false));
                    inputLayout.setHint(ef.getFieldName());

                    EditText editText = (EditText) inputLayout.findViewById(R.id.editText);
                    editText.setTag(ef.get_id());
                    editText.setEnabled(ef.isEditable());

                    llExtraFields.addView(inputLayout);
                }
            }

            // Only show extra fields if any where added.
            if (llExtraFields.getChildCount() > 0) {
                findViewById(R.id.tvExtraFields).setVisibility(View.VISIBLE);
                findViewById(R.id.viewExtraFieldDivider).setVisibility(View.VISIBLE);
                findViewById(R.id.llExtraFields).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For each definition, the matching input is looked up by id tag; definitions without an input
     * (hidden or non-textbox) and null or empty values are skipped. Values are shown via toString,
     * so a stored number 42 appears as "42".
     */
    private void populateExtraFields() {
        if (userMembership.getExtraFields() != null) {
            for (ExtraField ef : extraFields) {
                EditText editText = (EditText) llExtraFields.findViewWithTag(ef.get_id());
                if (editText != null && userMembership.getExtraFields().get(ef.get_id()) != null && !TextUtils.isEmpty(userMembership.getExtraFields().get(ef.get_id()).toString())) {
                    editText.setText(userMembership.getExtraFields().get(ef.get_id()).toString());
                }
            }
        }
    }

    /**
     * Copies the form into the membership's existing person, address and preferences objects, so
     * the cached membership reflects the edits before the request is sent. The progress bar stays
     * visible until updateMembershipResult or requestFailed hides it. The outgoing Membership
     * carries only person, address, preferences and extra fields.
     */
    public void onMembershipSave(View view) {
        progressBarLoading.setVisibility(View.VISIBLE);

        MembershipPerson person = userMembership.getPerson();
        person.setFirstName(firstName.getText().toString());
        person.setMiddleName(middleName.getText().toString());
        person.setLastName(lastName.getText().toString());
        person.setAbout(etAbout.getText().toString());

        person.setEmailAddress(emailAddress.getText().toString());
        person.setPhoneNumber(phoneNumber.getText().toString());
        person.setMobileNumber(mobileNumber.getText().toString());

        // A membership without an address gets a new one filled from the form, even if every
        // address field is empty.
        Address address = new Address();
        if (userMembership.getAddress() != null) {
            address = userMembership.getAddress();
        }
        address.setStreetName(streetName.getText().toString());
        address.setHouseNumber(houseNumber.getText().toString());
        address.setAddition(addition.getText().toString());
        address.setPostalCode(postalCode.getText().toString());
        address.setCity(city.getText().toString());
        address.setCountry(country.getText().toString());

        MembershipPreferences preferences = new MembershipPreferences();
        if (userMembership.getPreferences() != null) {
            preferences = userMembership.getPreferences();
        }
        preferences.setMembershipVisible(switchMembershipVisible.isChecked());

        // Existing values are copied first so that hidden, non-member and non-textbox values are
        // sent back unchanged; only editable member inputs overwrite them below.
        HashMap<String, Object> extraFieldsValues = new HashMap<>();
        if (userMembership.getExtraFields() != null) { // add all the existing extra fields values
            extraFieldsValues.putAll(userMembership.getExtraFields());
        }

        LinearLayout extraFieldsLayout = (LinearLayout) findViewById(R.id.llExtraFields);

        // Definitions are read again from DataController instead of the field, and a null list
        // becomes empty so the loop simply does nothing.
        List<ExtraField> efs = DataController.getInstance().getExtraFields();
        if (efs == null) {
            efs = Collections.emptyList();
        }
        for (ExtraField ef : efs) { // loop through all and update the text fields.
            // Disabled inputs are skipped by the isEditable check, so their stored values pass
            // through from the copy above.
            if (ef.isEditable() && !ef.isHidden() && ef.getCorrespondingModel().equalsIgnoreCase("MEMBER")) {
                EditText editText = (EditText) extraFieldsLayout.findViewWithTag(ef.get_id());
                // Only text box fields have an input in this view
                if (editText != null) {
                    extraFieldsValues.put(ef.get_id(), editText.getText().toString());
                }
            }
        }

        Membership membership = new Membership();
        membership.setPerson(person);
        membership.setAddress(address);
        membership.setPreferences(preferences);
        membership.setExtraFields(extraFieldsValues);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getApplicationContext());
        volleyFeedLoader.updateMembership(membership);
        UtilAnalytics.logEvent(this, "User Profile Saved");
    }

    /**
     * Hides the progress bar and reloads the membership from the server, so the cached copy
     * matches what was saved; onMembershipResult is the step after that reload.
     */
    public void updateMembershipResult() {
        progressBarLoading.setVisibility(View.GONE);

        // Reload membership after it has been updated.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.getUserMembership();
    }

    /**
     * Restores full opacity, since onActivityResult dims the avatar to 100 while an upload runs,
     * and confirms the save.
     */
    public void onMembershipResult() {
        // Reset alpha if previously changed for avatar loading.
        imgAvatar.setImageAlpha(255);
        Toast.makeText(this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a date dialog limited to dates between the start of 1900 and today, starting at the
     * stored birth date or at today.
     */
    private void showDatePicker() {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();

        if (userMembership.getPerson().getBirthDate() != null) {
            // The stored date is read in UTC because onDateSet saves midnight UTC; reading it in
            // the local zone would shift the day for zones behind UTC, as midnight UTC on the 10th
            // is the evening of the 9th four hours west.
            Calendar stored = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            stored.setTime(userMembership.getPerson().getBirthDate());
            c.set(stored.get(Calendar.YEAR), stored.get(Calendar.MONTH), stored.get(Calendar.DAY_OF_MONTH));
        }

        // Create a new instance of DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                Calendar calUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Stores the chosen day as midnight UTC; set() keeps the current milliseconds, so
                // they are cleared separately to give an exact midnight.
                calUtc.set(year, month, day, 0, 0, 0);
                calUtc.set(Calendar.MILLISECOND, 0);

                userMembership.getPerson().setBirthDate(calUtc.getTime());
                birthDate.setText(DateHelper.getDateNoTime(getApplicationContext(), calUtc.getTime(), true));
                streetName.requestFocus();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        Calendar today = Calendar.getInstance();
        datePickerDialog.getDatePicker().setMaxDate(today.getTimeInMillis());

        // Setting year 1900 and day 1 of the year keeps today's time of day, so the minimum is the
        // first of January 1900 at the current clock time.
        today.set(Calendar.YEAR, 1900);
        today.set(Calendar.DAY_OF_YEAR, 1);
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());

        datePickerDialog.show();

        // Dismissing without choosing also moves focus away, so the next tap on birthDate reopens
        // the picker.
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                streetName.requestFocus();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled. On success the avatar is dimmed and the progress bar
        // shown, the cropped file path is turned into a File, and decoding is handed to FileHelper
        // with this activity; onBitmapSuccess and onBitmapFailed are the matching next steps. A
        // cancel, with neither result code, changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                progressBarLoading.setVisibility(View.VISIBLE);

                // Set alpha for effect while the avatar is loading
                imgAvatar.setImageAlpha(100);

                Uri resultUri = result.getUri();
                File sourceFile = new File(resultUri.getPath());

                FileHelper fileHelper = new FileHelper();
                fileHelper.fileToBitmap(sourceFile, this);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                progressBarLoading.setVisibility(View.GONE);
                Toast.makeText(this, R.string.user_membership_toast_bitmap_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the decoded bitmap at once, then uploads the bytes under "memberships". The file type
     * is the text after the last dot, so "/cache/crop.jpg" gives "jpg"; a path without a dot
     * yields the whole path, since lastIndexOf returns -1.
     */
    public void onBitmapSuccess(Bitmap bitmap, byte[] image, String imagePath) {
        imgAvatar.setImageBitmap(bitmap);
        imgAvatar.setVisibility(View.VISIBLE);

        String fileType = imagePath.substring(imagePath.lastIndexOf(".") + 1);
        VolleyFeedLoader vfl = new VolleyFeedLoader(ActUserMembershipEdit.this, ActUserMembershipEdit.this);
        vfl.uploadPhoto(image, "memberships", fileType, null);
    }

    /**
     * Decoding failed, so the progress bar is hidden; the avatar keeps the dimmed alpha until
     * onMembershipResult resets it.
     */
    public void onBitmapFailed() {
        progressBarLoading.setVisibility(View.GONE);
        Toast.makeText(this, R.string.user_membership_toast_bitmap_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the new photo id from the "_id" member of the JSON response and sends an update with
     * only the membership id and person. setImage_id writes into the person object returned by
     * DataController, so the cached membership also holds the new image id; the progress bar is
     * hidden later by updateMembershipResult or requestFailed.
     */
    public void onUploadPhotoResult(String responseString) {
        String photo_id = new JsonParser().parse(responseString).getAsJsonObject().get("_id").getAsString();
        Membership membership = DataController.getInstance().getUserMembership();

        Membership membershipUpdate = new Membership();
        membershipUpdate.set_id(membership.get_id());
        membershipUpdate.setPerson(membership.getPerson());
        membershipUpdate.getPerson().setImage_id(photo_id);

        VolleyFeedLoader vfl = new VolleyFeedLoader(ActUserMembershipEdit.this, getApplicationContext());
        vfl.updateMembership(membershipUpdate);
        UtilAnalytics.logEvent(this, "User Avatar Uploaded");
    }

    /**
     * Shared failure step for the save, the photo upload and the avatar update; it hides the
     * progress bar and shows the upload-failed message.
     */
    public void requestFailed() {
        progressBarLoading.setVisibility(View.GONE);
        Toast.makeText(this, R.string.user_membership_toast_upload_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow acts as the back button.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

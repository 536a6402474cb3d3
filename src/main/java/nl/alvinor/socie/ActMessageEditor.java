/*
 * Lets the user write a new moment, or edit an existing moment or comment, with body text, images
 * and an optional group to post on behalf of. onCreate reads the ids from the intent and, when
 * editing, starts a load whose result onMomentResult or onCommentResult copies into the form.
 * Picked images reach onBitmapSuccess through EasyImage and FileHelper and are kept in
 * imagesSelected beside images already on the server. On submit, submitMoment and
 * onUploadPhotoResult take turns uploading one image at a time until every image has an id, then
 * postMessage adds or updates the message. A successful result closes the activity with RESULT_OK.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ActMessageEditor extends ParentCommunityActivity {

    //feed
    private String module_id;
    /**
     * At most one of moment_id and comment_id is set from the intent; both null means a new moment
     * is being written.
     */
    private String moment_id;
    private String comment_id;
    /**
     * Set only once the edited moment or comment has loaded; postMessage uses whichever is
     * non-null to choose between updating and adding.
     */
    private Moment moment;
    private Comment comment;

    /**
     * Group at index i is shown at spinner position i + 1, because position 0 is always the user's
     * own name.
     */
    private List<Group> groupsOnBehalf;
    /**
     * Server ids for the message being submitted, collected from the selected images once every
     * one of them has been uploaded.
     */
    private List<KeyId> imageIds;
    /**
     * The image whose upload is in progress; its returned id is stored on it.
     */
    private ImageHolder imageUploading;

    //views
    private LoadingViewHelper loadingViewHelper;
    private LinearLayout llOnBehalf;
    private Spinner spOnBehalf;
    private LinearLayout viewPhotoPreview;
    private RelativeLayout rlAddPhoto;
    private EditText etBody;
    private TextView btnSubmit;
    /**
     * Null until images are loaded or picked. Holders from the server carry only an id, while
     * picked ones carry a bitmap, bytes and path, and their id stays null until uploaded.
     */
    private List<ImageHolder> imagesSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_editor);

        module_id = getIntent().getStringExtra("module_id");
        // moment_id is checked first, so if both extras are present the comment id is ignored.
        if (getIntent().getStringExtra("moment_id") != null) {
            moment_id = getIntent().getStringExtra("moment_id");
        } else if (getIntent().getStringExtra("comment_id") != null) {
            comment_id = getIntent().getStringExtra("comment_id");
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, DataController.getInstance().getModule(module_id));
        llOnBehalf = (LinearLayout) findViewById(R.id.llOnBehalf);
        spOnBehalf = (Spinner) findViewById(R.id.spOnBehalf);

        viewPhotoPreview = (LinearLayout) findViewById(R.id.viewPhotoPreview);

        rlAddPhoto = (RelativeLayout) findViewById(R.id.rlAddPhoto);
        rlAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multiple picking is enabled before the chooser opens, so the gallery can return
                // several files at once to onActivityResult.
                EasyImage.configuration(ActMessageEditor.this)
                        .setAllowMultiplePickInGallery(true);

                EasyImage.openChooserWithGallery(ActMessageEditor.this, null, 0);
            }
        });

        etBody = (EditText) findViewById(R.id.etBody);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a non-blank trimmed body or at least one image; a body of only
                // spaces with no images makes the click do nothing.
                if (etBody.getText().toString().trim().length() > 0 || (imagesSelected != null && imagesSelected.size() > 0)) {
                    submitMoment();
                }
            }
        });

        if (moment_id == null && comment_id == null) {
            ToolbarHelper.init(this, getString(R.string.moment_add_title));
        } else {
            if (moment_id != null) {
                btnSubmit.setText(R.string.moment_edit_title);
                ToolbarHelper.init(this, getString(R.string.moment_edit_title));
                // The form stays empty behind the loading view until onMomentResult fills it.
                new VolleyFeedLoader(this, this).getMoment(module_id, moment_id);
                loadingViewHelper.show();
            } else if (comment_id != null) {
                btnSubmit.setText(R.string.comment_edit_title);
                ToolbarHelper.init(this, getString(R.string.comment_edit_title));
                // The comment is fetched by its own id alone, without the module id.
                new VolleyFeedLoader(this, this).getComment(comment_id);
                loadingViewHelper.show();
            }
        }

        initOnBehalf();

        UtilAnalytics.logScreen(this, "Moments Add");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initOnBehalf() {
        List<String> users = new ArrayList<>();
        // The user's own name is always the first entry, which shifts every group by one position.
        users.add(MembershipHelper.getFullName(this, DataController.getInstance().getUserMembership()));

        groupsOnBehalf = GroupHelper.getGroupsToPostOnBehalf();
        if (groupsOnBehalf != null && groupsOnBehalf.size() > 0) {
            for (Group group : groupsOnBehalf) {
                users.add(GroupHelper.getName(this, group));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, users);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spOnBehalf.setAdapter(adapter);
        } else {
            // With no groups the spinner gets no adapter, so its selected position is not above
            // zero and postMessage sends no group.
            llOnBehalf.setVisibility(View.GONE);
        }
    }

    public void onMomentResult(Moment moment) {
        this.moment = moment;

        loadingViewHelper.hide();
        // Loaded images become holders with only an id, so previews use server thumbnails and
        // submitMoment treats them as uploaded. This replaces imagesSelected, discarding any
        // images picked before the load finished.
        if (moment.getImages() != null) {
            imagesSelected = new ArrayList<>();
            for (KeyId keyId : moment.getImages()) {
                ImageHolder image = new ImageHolder();
                image.id = keyId.get_id();
                imagesSelected.add(image);
            }
            previewImages();
        }
        etBody.setText(moment.getBody());

        setOnBehalfSelected(moment.getGroup_id());
    }

    public void onCommentResult(Comment comment) {
        this.comment = comment;

        loadingViewHelper.hide();

        // Same mapping as for a moment: each server image becomes an id-only holder.
        if (comment.getImages() != null) {
            imagesSelected = new ArrayList<>();
            for (KeyId keyId : comment.getImages()) {
                ImageHolder image = new ImageHolder();
                image.id = keyId.get_id();
                imagesSelected.add(image);
            }

            previewImages();
        }

        etBody.setText(comment.getBody());

        setOnBehalfSelected(comment.getGroup_id());
    }

    private void setOnBehalfSelected(String group_id) {
        // on behalf
        if (group_id != null && groupsOnBehalf != null) {
            // Ids are compared ignoring case, with no break, so the last match wins; for example a
            // match at index 2 selects spinner position 3. Without a match the spinner keeps its
            // current selection.
            for (int i = 0; i < groupsOnBehalf.size(); i++) {
                if (groupsOnBehalf.get(i).get_id().equalsIgnoreCase(group_id)) {
                    spOnBehalf.setSelection(i + 1);
                }
            }
        }
    }

    /**
     * Images without an id are uploaded one at a time, each in its own request, and ids of images
     * already on the server are collected. Posting waits for onUploadPhotoResult unless nothing
     * needed uploading.
     */
    private void submitMoment() {
        loadingViewHelper.show();

        if (imagesSelected != null && imagesSelected.size() > 0) {
            // Rebuilt on every pass, since submitMoment runs again after each upload and collects
            // the ids of earlier uploads from their holders.
            imageIds = new ArrayList<>();

            boolean isUploading = false;
            for (ImageHolder image : imagesSelected) {
                if (image.id == null) {
                    //image is not uploaded
                    isUploading = true;
                    // The loop stops at the first image without an id, so only one upload request
                    // is ever in flight.
                    imageUploading = image;

                    // The file type is the text after the last dot, so "photo.jpg" gives "jpg"; a
                    // path with no dot gives lastIndexOf -1 and the whole path.
                    int startIndex = image.path.lastIndexOf(".");
                    String fileType = image.path.substring(startIndex + 1);
                    new VolleyFeedLoader(this, this).uploadPhoto(image.bytes, "moments", fileType, null);
                    break;
                } else {
                    KeyId imageId = new KeyId();
                    imageId.set_id(image.id);
                    imageIds.add(imageId);
                }
            }

            // Every image already had an id, so no upload callback will follow and the message is
            // posted here.
            if (!isUploading) {
                postMessage(imageIds);
            }
        } else {
            postMessage(null);
        }
    }

    private void postMessage(List<KeyId> imageIds) {
        String group_id = null;
        // A spinner position p above zero maps to groupsOnBehalf[p - 1]; for example position 2
        // posts on behalf of the second group.
        if (spOnBehalf.getSelectedItemPosition() > 0 && groupsOnBehalf != null) {
            group_id = groupsOnBehalf.get(spOnBehalf.getSelectedItemPosition() - 1).get_id();
        }

        String body = null;
        // A blank body is sent as null; otherwise the trimmed text is sent.
        if (etBody.getText().toString().trim().length() > 0) {
            body = etBody.getText().toString().trim();
        }

        // Images are always sent as a list, so an edit that removed every image sends an empty
        // list.
        if (imageIds == null) {
            imageIds = new ArrayList<>();
        }


        // Edits change the loaded object in place before sending it; a new moment is added to
        // module_id instead.
        if (moment != null) {
            moment.setGroup_id(group_id);
            moment.setImages(imageIds);
            moment.setBody(body);
            new VolleyFeedLoader(this, this).updateMoment(moment);
        } else if (comment != null) {
            comment.setGroup_id(group_id);
            comment.setImages(imageIds);
            comment.setBody(body);
            new VolleyFeedLoader(this, this).updateComment(comment);
        } else {
            new VolleyFeedLoader(this, this).addMoment(module_id, group_id, body, imageIds);
        }
    }

    public void onAddMomentResult(KeyId keyId) {
        Toast.makeText(this, R.string.moment_add_toast_success, Toast.LENGTH_SHORT).show();
        UtilAnalytics.logEvent(this, "Moment Added");

        //follow moment
        new VolleyFeedLoader(this, this).setFollower(module_id, "moment_id", keyId.get_id());

        // The follow request is started but not waited for; the caller gets RESULT_OK with the
        // module id.
        Intent intent = new Intent();
        intent.putExtra("module_id", module_id);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onUpdateMomentResult() {
        Toast.makeText(this, R.string.moment_edit_toast_success, Toast.LENGTH_SHORT).show();
        UtilAnalytics.logEvent(this, "Moment Updated");

        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void onUpdateCommentResult() {
        Toast.makeText(this, R.string.comment_edit_toast_success, Toast.LENGTH_SHORT).show();
        UtilAnalytics.logEvent(this, "Comment Updated");

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage turns the picker's result into either a list of files or an error.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Toast.makeText(ActMessageEditor.this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imageFiles, EasyImage.ImageSource source, int type) {
                // convert each picked file to a bitmap; results arrive in onBitmapSuccess/onBitmapFailed
                FileHelper fileHelper = new FileHelper();
                for (File imageFile : imageFiles) {
                    // Each file is converted on its own, and every success appends one holder and
                    // redraws the previews.
                    fileHelper.fileToBitmap(imageFile, ActMessageEditor.this);
                }

            }

        });
    }

    public void onBitmapSuccess(Bitmap bitmap, byte[] byteArray, String path) {
        // Created lazily, because a new message starts with no image list.
        if (imagesSelected == null) {
            imagesSelected = new ArrayList<>();
        }

        ImageHolder image = new ImageHolder();
        image.path = path;
        image.bitmap = bitmap;
        image.bytes = byteArray;
        imagesSelected.add(image);

        previewImages();
    }

    public void onBitmapFailed() {
        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    private void previewImages() {
        // Previews are rebuilt from scratch on each call; the container shows only once at least
        // one image was added, so an empty list leaves it hidden.
        viewPhotoPreview.removeAllViews();
        viewPhotoPreview.setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < imagesSelected.size(); i++) {
            RelativeLayout holder = (RelativeLayout) inflater.inflate(R.layout.view_comment_photo, null);
            SimpleDraweeView imgPhoto = (SimpleDraweeView) holder.findViewById(R.id.imgPhoto);

            // New picks show their bitmap, while images from the server show a thumbnail built
            // from their id.
            if (imagesSelected.get(i).bitmap != null) {
                imgPhoto.setImageBitmap(imagesSelected.get(i).bitmap);
            } else if (imagesSelected.get(i).id != null) {
                imgPhoto.setImageURI(Uri.parse(ImageHelper.getThumbImageById(this, imagesSelected.get(i).id)));
            }

            // The tag holds the list index; a tap removes that image and redraws, which renumbers
            // every tag. The int cast makes remove(int) run, not remove(Object).
            holder.setTag(i);
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imagesSelected.remove((int) v.getTag());

                    previewImages();
                }
            });

            viewPhotoPreview.addView(holder);
            viewPhotoPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each finished upload stores its id on the uploaded image, then the next image is uploaded,
     * or the message is posted once every selected image has an id.
     */
    public void onUploadPhotoResult(String result) {
        JsonParser parser = new JsonParser();
        // The response must be a JSON object with a string "_id".
        JsonObject object = parser.parse(result).getAsJsonObject();
        String id = object.get("_id").getAsString();

        //store the id on the uploaded image, then continue with the next image or post
        if (imageUploading == null) {
            // A result that arrives after requestFailed has cleared imageUploading is dropped
            // without posting.
            return;
        }
        imageUploading.id = id;
        imageUploading = null;

        // Running submitMoment again uploads the next image still lacking an id, or posts once
        // none remain.
        submitMoment();
    }

    public void requestFailed() {
        // Images already uploaded keep their ids, so a new submit uploads only the rest.
        loadingViewHelper.hide();
        imageUploading = null;

        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds one selected image: either an id-only entry from the server or a picked file with
     * bitmap, bytes and path.
     */
    private class ImageHolder {
        private Bitmap bitmap;
        private byte[] bytes;
        private String path;
        private String id;
    }
}

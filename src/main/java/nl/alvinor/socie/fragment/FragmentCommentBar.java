/*
 * Comment input bar that posts a message, optional photos and an on-behalf identity for the item
 * given by idKey and idValue within a module. Photos are picked through EasyImage in
 * onActivityResult and handed to FileHelper with this fragment; onBitmapSuccess stores each
 * resulting bitmap and bytes in imagesSelected and redraws the preview strip. Sending replaces the
 * edit row with a progress bar, uploads the photos one at a time through VolleyFeedLoader, and
 * then posts the comment. onUploadPhotoResult takes each upload response, onAddCommentResult
 * resets the input and asks a FragmentComments listener to reload, and requestFailed brings the
 * input back. group_id holds the chosen group; null means posting as the user.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class FragmentCommentBar extends Fragment {

    // BUNDLE
    private String module_id;
    /**
     * idKey and idValue are passed unchanged to addComment along with module_id.
     */
    private String idKey;
    private String idValue;

    // UI
    private ImageView ivBtnSend;
    /**
     * Tints for the send button: blue when there is text or a photo, gray otherwise. Both stay 0
     * if no context was available when the view was created.
     */
    private int btnColorGray;
    private int btnColorBlue;
    private EditText etMessage;
    private RelativeLayout rlAvatarMembership;
    private RelativeLayout rlAvatarGroup;
    private ProgressBar progressBarLoading;
    private LinearLayout viewPhotoPreview;
    private LinearLayout viewCommentEdit;

    // DATA
    private String group_id;
    /**
     * Server ids of the uploaded photos, in the order they were selected, rebuilt by
     * uploadNextPhoto.
     */
    private List<KeyId> imageIds;
    /**
     * The image whose upload is in progress; null when no upload is pending.
     */
    private ImageHolder imageUploading;

    // INSTANCE
    private Fragment listener;
    /**
     * Groups the user may post for; the picker lists them after the user's own name.
     */
    private List<Group> groupsOnBehalf;
    /**
     * Created lazily by the first successful pick; shared by the preview strip, the send checks
     * and the upload loop.
     */
    private List<ImageHolder> imagesSelected;

    /**
     * path supplies the upload file extension, bitmap feeds the preview thumbnail, and bytes is
     * what gets uploaded. id is the server id once it is uploaded.
     */
    private class ImageHolder {
        private String path;
        private Bitmap bitmap;
        private byte[] bytes;
        private String id;
    }

    public static FragmentCommentBar newInstance(String module_id, String idKey, String idValue) {
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("idKey", idKey);
        args.putString("idValue", idValue);
        FragmentCommentBar fragmentCommentBar = new FragmentCommentBar();
        fragmentCommentBar.setArguments(args);
        return fragmentCommentBar;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            module_id = bundle.getString("module_id");
            idKey = bundle.getString("idKey");
            idValue = bundle.getString("idValue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_bar, container, false);
        readBundle(getArguments());
        // Without both ids, the layout is returned with no listeners bound and every view field
        // left null.
        if (idKey == null || idValue == null) return view;

        viewCommentEdit = (LinearLayout) view.findViewById(R.id.viewCommentEdit);
        etMessage = (EditText) view.findViewById(R.id.etMessage);
        // After each edit, the send button is re-tinted.
        etMessage.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                toggleSendButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        ivBtnSend = (ImageView) view.findViewById(R.id.ivBtnSend);
        progressBarLoading = (ProgressBar) view.findViewById(R.id.progressBarLoading);

        rlAvatarMembership = (RelativeLayout) view.findViewById(R.id.rlAvatarMembership);
        // Both avatars open the same picker; setOnBehalfSelected shows at most one of them at a
        // time.
        rlAvatarMembership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOnBehalfPicker();
            }
        });
        rlAvatarGroup = (RelativeLayout) view.findViewById(R.id.rlAvatarGroup);
        rlAvatarGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOnBehalfPicker();
            }
        });
        viewPhotoPreview = (LinearLayout) view.findViewById(R.id.viewPhotoPreview);

        ivBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only send comment if a message is added or a photo is added
                if (etMessage.getText().toString().trim().length() > 0 ||
                        (imagesSelected != null && imagesSelected.size() > 0)) {
                    submitComment();
                }
            }
        });

        ImageView ivBtnPhoto = (ImageView) view.findViewById(R.id.ivBtnPhoto);
        ivBtnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Several images may be picked from the gallery; the chooser is opened from this
                // fragment so that its result reaches onActivityResult below.
                EasyImage.configuration(getContext()).setAllowMultiplePickInGallery(true);
                EasyImage.openChooserWithGallery(FragmentCommentBar.this, null, 0);
            }
        });

        // The colours are read only when a context exists.
        if (getContext() != null) {
            btnColorBlue = ContextCompat.getColor(getContext(), R.color.bg_label_blue);
            btnColorGray = ContextCompat.getColor(getContext(), R.color.bg_label_gray);
        }

        // Sets the starting tint before any text or photo is present.
        toggleSendButton();

        initOnBehalf();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initOnBehalf() {
        // Groups the user may post on behalf of
        groupsOnBehalf = GroupHelper.getGroupsToPostOnBehalf();

        // With no groups, no avatar is set up, and the picker shows nothing because its dialog is
        // built only when groups exist.
        if (groupsOnBehalf != null && groupsOnBehalf.size() > 0) {
            // Starts by posting as the user.
            setOnBehalfSelected(null);
        }
    }

    private void setOnBehalfSelected(String group_id) {
        this.group_id = group_id;
        // Both avatars are hidden first. An id that matches no listed group leaves both hidden,
        // but it is still stored in group_id.
        rlAvatarGroup.setVisibility(View.GONE);
        rlAvatarMembership.setVisibility(View.GONE);

        // Show the post for a group
        if (group_id != null && groupsOnBehalf != null) {
            for (int i = 0; i < groupsOnBehalf.size(); i++) {
                // Ids are matched ignoring case; the avatar data comes from DataController's
                // group, not from the list entry.
                if (groupsOnBehalf.get(i).get_id().equalsIgnoreCase(group_id)) {
                    Group group = DataController.getInstance().getGroup(group_id);
                    rlAvatarGroup.setVisibility(View.VISIBLE);
                    TextView tvAvatar = rlAvatarGroup.findViewById(R.id.tvAvatar);
                    tvAvatar.setText(GroupHelper.getAvatarInitials(group));
                    String avatarUrl = GroupHelper.getAvatarUrl(getContext(), group, false);
                    if (avatarUrl != null) {
                        rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                        ((SimpleDraweeView) rlAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
                    } else {
                        rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
                    }
                    break;
                }
            }
        } else if (group_id == null) {
            rlAvatarMembership.setVisibility(View.VISIBLE);
            TextView tvAvatar = rlAvatarMembership.findViewById(R.id.tvAvatar);
            tvAvatar.setText(MembershipHelper.getAvatarInitials(DataController.getInstance().getUserMembership()));
            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), DataController.getInstance().getUserMembership(), true);
            if (avatarUrl != null) {
                rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
                ((SimpleDraweeView) rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
            } else {
                rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * With photos, the images without an id are uploaded one at a time. The comment itself is sent
     * once every image has an id.
     */
    private void submitComment() {
        toggleLoading(true);

        if (imagesSelected != null && imagesSelected.size() > 0) {
            // The preview is hidden during the upload; previewImages in requestFailed shows it
            // again.
            viewPhotoPreview.setVisibility(View.GONE);
            uploadNextPhoto();
        } else {
            addComment(null);
        }
    }

    /**
     * imageIds is started fresh on every call and holds the ids in the order of selection.
     */
    private void uploadNextPhoto() {
        // Each call rescans the list from the start. Images that already have ids are collected,
        // the first image without an id is uploaded, and the method returns. With A (id a), B and
        // C: the first call collects a and uploads B; once B gets id b, the next call collects a
        // and b and uploads C; the third call collects a, b and c and posts the comment.
        imageIds = new ArrayList<>();
        for (ImageHolder imageHolder : imagesSelected) {
            if (imageHolder.id == null) {
                imageUploading = imageHolder;
                // The extension is the text after the last dot. A path with no dot yields the
                // whole path, since lastIndexOf returns -1 and substring starts at 0.
                String extension = imageHolder.path.substring(imageHolder.path.lastIndexOf(".") + 1);
                new VolleyFeedLoader(FragmentCommentBar.this, getContext()).uploadPhoto(imageHolder.bytes, "comments", extension, null);
                return;
            }
            KeyId keyId = new KeyId();
            keyId.set_id(imageHolder.id);
            imageIds.add(keyId);
        }
        addComment(imageIds);
    }

    private void toggleLoading(boolean isLoading) {
        if (isLoading) {
            // Close keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is closed only when some view has focus, because its window token is
            // needed.
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
            }
            progressBarLoading.setVisibility(View.VISIBLE);
            viewCommentEdit.setVisibility(View.GONE);
        } else {
            progressBarLoading.setVisibility(View.GONE);
            viewCommentEdit.setVisibility(View.VISIBLE);
        }
    }

    private void addComment(List<KeyId> photos) {
        // Clean message
        String message = null;
        if (etMessage.getText().toString().trim().length() > 0) {
            message = etMessage.getText().toString().trim();
        }

        new VolleyFeedLoader(FragmentCommentBar.this, getContext()).addComment(module_id, group_id, idKey, idValue, message, photos);
    }

    public void onAddCommentResult(KeyId keyId) {
        // Clearing the text fires the watcher, which turns the send button gray again.
        etMessage.setText("");
        if (imagesSelected != null) {
            // Emptying the list and redrawing leaves the preview strip empty and hidden.
            imagesSelected.clear();
            previewImages();
        }
        // Reloads the comments; the user is subscribed to follow them only when push is enabled in
        // their preferences.
        if (listener != null && listener instanceof FragmentComments) {
            ((FragmentComments) listener).getComments();
            // Subscribe to comments when one comments it self
            if (DataController.getInstance().getUserMembership().getPreferences().isPushEnabled()) {
                ((FragmentComments) listener).followComments();
            }
        }
        toggleLoading(false);
        Toast.makeText(getContext(), R.string.comments_toast_success, Toast.LENGTH_SHORT).show();

        // LOG
        UtilAnalytics.logEvent(getContext(), "Comment Added");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage checks whether the result belongs to its own request before calling back.
        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource, int type) {
                Toast.makeText(getContext(), R.string.common_status_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagesPicked(@NonNull List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                FileHelper fileHelper = new FileHelper();
                // Each file is converted separately, and the successful results arrive one by one
                // in onBitmapSuccess.
                for (File file : imagesFiles) {
                    fileHelper.fileToBitmap(file, FragmentCommentBar.this);
                }
            }
        });
    }

    public void onBitmapSuccess(Bitmap bitmap, byte[] bytes, String path) {
        // A new holder has no id, so the next send uploads it.
        if (imagesSelected == null) imagesSelected = new ArrayList<>();
        ImageHolder imageHolder = new ImageHolder();
        imageHolder.path = path;
        imageHolder.bitmap = bitmap;
        imageHolder.bytes = bytes;
        imagesSelected.add(imageHolder);
        previewImages();
    }

    public void onBitmapFailed() {
        Toast.makeText(getContext(), R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    private void previewImages() {
        // The strip is rebuilt from scratch on every call. It becomes visible only inside the
        // loop, so it stays hidden when there are no photos.
        viewPhotoPreview.removeAllViews();
        viewPhotoPreview.setVisibility(View.GONE);
        toggleSendButton();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < imagesSelected.size(); i++) {
            RelativeLayout viewCommentPhoto = (RelativeLayout) layoutInflater.inflate(R.layout.view_comment_photo, null);
            SimpleDraweeView imgPhoto = viewCommentPhoto.findViewById(R.id.imgPhoto);
            imgPhoto.setImageBitmap(imagesSelected.get(i).bitmap);
            // The tag holds the photo's position. Tapping removes that photo and redraws, so the
            // tags match the new positions.
            viewCommentPhoto.setTag(i);
            viewCommentPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casting the tag to int makes this remove by index, not by object.
                    imagesSelected.remove((int) view.getTag());
                    previewImages();
                }
            });
            viewPhotoPreview.addView(viewCommentPhoto);
            viewPhotoPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each upload response stores its id on the uploaded image, so a resend does not upload it
     * again; then the next image is uploaded or the comment is posted.
     */
    public void onUploadPhotoResult(String response) {
        JsonParser jsonParser = new JsonParser();
        // The response must be a JSON object with an "_id" string; the id is read before the
        // pending check below.
        JsonObject json = jsonParser.parse(response).getAsJsonObject();
        String _id = json.get("_id").getAsString();

        // When no upload is pending, for example after requestFailed has cleared it, the id is
        // discarded.
        if (imageUploading == null) {
            return;
        }
        // The id stays on the holder, so a later resend skips this image.
        imageUploading.id = _id;
        imageUploading = null;
        uploadNextPhoto();
    }

    public void requestFailed() {
        toggleLoading(false);
        // Images that already got ids keep them, so a retry uploads only the rest.
        imageUploading = null;
        if (imagesSelected != null) previewImages();
        Toast.makeText(getContext(), R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    public void setListener(Fragment fragment) {
        listener = fragment;
    }

    private void dialogOnBehalfPicker() {
        // ON BEHALF
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.moment_add_on_behalf);

        final List<String> onBehalfNames = new ArrayList<>();
        // Index 0 is the user and group i sits at i + 1; the click handler maps this back with
        // which - 1.
        onBehalfNames.add(MembershipHelper.getFullName(getContext(), DataController.getInstance().getUserMembership()));
        if (groupsOnBehalf != null && groupsOnBehalf.size() > 0) {
            for (Group group : groupsOnBehalf) {
                onBehalfNames.add(GroupHelper.getName(getContext(), group));
            }

            alert.setItems(onBehalfNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        setOnBehalfSelected(null);
                    } else {
                        setOnBehalfSelected(groupsOnBehalf.get(which - 1).get_id());
                    }
                }
            });

            // The dialog is not shown while the activity is finishing or when there is no
            // activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                alert.show();
            }
        }
    }

    private void toggleSendButton() {
        // Unlike the send check, the length here is not trimmed, so spaces alone turn the button
        // blue.
        if (etMessage.getText().toString().length() > 0 ||
                (imagesSelected != null && imagesSelected.size() > 0)) {
            ivBtnSend.setColorFilter(btnColorBlue);
        } else {
            ivBtnSend.setColorFilter(btnColorGray);
        }
    }

}

package nl.alvinor.socie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.MultipartRequest;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.News;

/** The rules of the media jobs: MediaAlbumHelper and CommentHelper permissions, MultipartRequest's body. */
public class MediaRulesTest extends AppTestCase {

    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Test
    public void albumPermissionsFollowRoleEditByGroupsAndOwner() throws Exception {
        // m2 (no admin role) joins the district group g2.
        JsonObject district = server.find("communities/c1/groups", "g2");
        district.getAsJsonArray("groupMemberships").add(keyId("m2"));
        server.put("communities/c1/groups", district);
        storeLogin("anna@example.org", "Secret123", "c1", "m2");
        followTo(launch(ActSplashscreen.class), ActMain.class);

        assertFalse(MediaAlbumHelper.isAlbumModerator());
        assertFalse(MediaAlbumHelper.canAddMediaItems(album("{\"editBy\":\"ADMINS\"}")));
        assertTrue(MediaAlbumHelper.canAddMediaItems(album("{\"editBy\":\"everyone\"}")));
        assertTrue(MediaAlbumHelper.canAddMediaItems(album("{\"editBy\":\"GROUPS\",\"groups\":[{\"_id\":\"g1\"},{\"_id\":\"g2\"}]}")));
        assertFalse(MediaAlbumHelper.canAddMediaItems(album("{\"editBy\":\"GROUPS\",\"groups\":[{\"_id\":\"g1\"}]}")));
        assertFalse(MediaAlbumHelper.canAddMediaItems(album("{\"editBy\":\"GROUPS\",\"groups\":[]}")));
        assertFalse(MediaAlbumHelper.canAddMediaItems(album("{}")));
        assertFalse(MediaAlbumHelper.canAddMediaItems(null));

        assertTrue(MediaAlbumHelper.isImageOwner(JSON.readValue("{\"membership_id\":\"M2\"}", MediaItem.class)));
        assertFalse(MediaAlbumHelper.isImageOwner(JSON.readValue("{\"membership_id\":\"m5\"}", MediaItem.class)));
        assertFalse(MediaAlbumHelper.isImageOwner(new MediaItem()));
        assertFalse(MediaAlbumHelper.isImageOwner(null));

        // The admin membership m1 moderates every album and may add to any.
        DataController.getInstance().setUserMembership(DataController.getInstance().getMembership("m1"));
        assertTrue(MediaAlbumHelper.isAlbumModerator());
        assertTrue(MediaAlbumHelper.canAddMediaItems(album("{\"editBy\":\"ADMINS\"}")));
    }

    @Test
    public void commentPermissionsFollowModuleAndNewsSource() throws Exception {
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        followTo(launch(ActSplashscreen.class), ActMain.class);
        nl.alvinor.socie.model.Module moments = DataController.getInstance().getModule("mod-moments");
        nl.alvinor.socie.model.Module news = DataController.getInstance().getModule("mod-news");

        assertTrue(CommentHelper.canCommentInModule(moments));
        assertFalse(CommentHelper.canCommentInModule(news));
        assertFalse(CommentHelper.canCommentInModule(null));

        News own = new News();
        News fromFeed = new News();
        fromFeed.setFeed_id("feed-1");
        News fromFeedWithReference = new News();
        fromFeedWithReference.setFeed_id("feed-1");
        fromFeedWithReference.setExternalReference("fb-123");
        assertTrue(CommentHelper.canCommentOnNewsItem(moments, own));
        assertFalse(CommentHelper.canCommentOnNewsItem(moments, fromFeed));
        assertTrue(CommentHelper.canCommentOnNewsItem(moments, fromFeedWithReference));
        assertFalse(CommentHelper.canCommentOnNewsItem(moments, null));
        assertFalse(CommentHelper.canCommentOnNewsItem(news, own));
    }

    @Test
    public void multipartRequestSendsOneImagePartWithTheToken() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 0, 1, 2, (byte) 0xFF};
        String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
        MultipartRequest request = new MultipartRequest(Request.Method.POST, "http://127.0.0.1/communities/c1/pictures/",
                Collections.singletonMap("Authorization", "bearer abc"), null, null, image, "png", false);

        assertEquals("http://127.0.0.1/communities/c1/pictures", request.getUrl());
        assertEquals("bearer abc", request.getHeaders().get("Authorization"));
        assertEquals("multipart/form-data; boundary=" + boundary, request.getHeaders().get("Content-Type"));

        // DataOutputStream.writeUTF puts the header's length before it; the part follows as a preamble-led multipart body.
        byte[] body = request.getBody();
        String head = "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"filename.png\"\r\n"
                + "Content-Type:image/jpeg\r\n\r\n";
        String tail = "\r\n--" + boundary + "--\r\n";
        assertEquals(head.length(), ((body[0] & 0xFF) << 8) | (body[1] & 0xFF));
        assertEquals(head, new String(body, 2, head.length(), StandardCharsets.ISO_8859_1));
        assertArrayEquals(image, Arrays.copyOfRange(body, 2 + head.length(), 2 + head.length() + image.length));
        assertEquals(tail, new String(body, body.length - tail.length(), tail.length(), StandardCharsets.ISO_8859_1));
        assertEquals(2 + head.length() + image.length + tail.length(), body.length);

        // Asked for base64, the part holds the encoded text instead.
        byte[] encoded = new MultipartRequest(Request.Method.POST, "http://127.0.0.1/p", Collections.<String, String>emptyMap(),
                null, null, image, "jpg", true).getBody();
        byte[] text = Base64.encode(image, Base64.DEFAULT);
        int start = 2 + head.replace("png", "jpg").length();
        assertArrayEquals(text, Arrays.copyOfRange(encoded, start, start + text.length));

    }

    private static MediaAlbum album(String json) throws Exception {
        return JSON.readValue(json, MediaAlbum.class);
    }

    private static JsonObject keyId(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        return o;
    }
}

// Replacement of the app's server (its REST API can't be had) for the tests and the run command
// (tests: mvn -B test): the computed answers about photos. Photo upload (the
// multipart body of the app's MultipartRequest, stored as a picture of the community with its
// path, membership_id and album_id, served back by CommunityEndpoints' picture route), the photos
// of an album (its pictures), and albums with their photoCount (the number of those photos).
// Comment counts are ListsEndpoints' (comments/count). Moments, comments, followers, tickets and
// the albums' changes are plain collections that the generic handling serves.
package nl.alvinor.socie.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.alvinor.socie.server.StubServer.Call;
import nl.alvinor.socie.server.StubServer.Reply;

final class MediaEndpoints {

    private static final String ALBUMS = "communities/{community_id}/modules/{module_id}/pages/{page_id}/albums";

    private final StubServer server;

    MediaEndpoints(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "communities/{community_id}/pictures", true, this::upload);
        server.route("GET", ALBUMS, true, this::albums);
        server.route("GET", ALBUMS + "/{album_id}", true, this::album);
        server.route("GET", ALBUMS + "/{album_id}/photos", true, this::albumPhotos);
    }

    /**
     * ?path=communities/{id}/{albums|comments|moments}/&membership_id=..[&album_id=..] with one
     * multipart part (the image). Answers the stored picture without its data: {_id, ...}.
     */
    private Reply upload(Call call) {
        byte[] image = imagePart(call.headers.getFirst("Content-Type"), call.rawBody);
        if (image == null || image.length == 0) {
            return Reply.error(400, "No image in the request");
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("path", call.query.get("path"));
        picture.addProperty("membership_id", call.query.get("membership_id"));
        String albumId = call.query.get("album_id");
        if (albumId != null) {
            picture.addProperty("album_id", albumId);
        }
        picture.addProperty("contentType", sniff(image));
        picture.addProperty("data", Base64.getEncoder().encodeToString(image));
        JsonObject stored = server.add("communities/" + call.var("community_id") + "/pictures", picture);

        JsonObject reply = stored.deepCopy();
        reply.remove("data");
        return Reply.ok(reply);
    }

    /** The page's albums, newest first unless sorted otherwise, each with its photoCount. */
    private Reply albums(Call call) {
        JsonArray albums = new JsonArray();
        for (JsonElement e : server.items(call.path)) {
            albums.add(withPhotoCount(call.var("community_id"), call.path, e.getAsJsonObject()));
        }
        return Reply.ok(server.query(albums, StubServer.listParams(call.path, call.query)));
    }

    private Reply album(Call call) {
        String albumsPath = call.path.substring(0, call.path.lastIndexOf('/'));
        JsonObject album = server.findItem(albumsPath, call.var("album_id"));
        return album == null ? Reply.error(404, "Not found") : Reply.ok(withPhotoCount(call.var("community_id"), albumsPath, album));
    }

    /** A copy of the album whose photoCount is the number of its photos. */
    private JsonObject withPhotoCount(String communityId, String albumsPath, JsonObject album) {
        String albumId = StubServer.string(album, "_id");
        JsonObject copy = album.deepCopy();
        copy.addProperty("photoCount", photos(communityId, albumsPath + "/" + albumId + "/photos", albumId).size());
        return copy;
    }

    private Reply albumPhotos(Call call) {
        return Reply.ok(server.query(photos(call.var("community_id"), call.path, call.var("album_id")), call.query));
    }

    /** The album's own photos collection (when seeded) and the community's pictures of the album, as MediaItems. */
    private JsonArray photos(String communityId, String photosPath, String albumId) {
        Map<String, JsonObject> photos = new LinkedHashMap<>();
        for (JsonElement e : server.items(photosPath)) {
            photos.put(StubServer.string(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : server.items("communities/" + communityId + "/pictures")) {
            JsonObject picture = e.getAsJsonObject();
            if (albumId.equals(StubServer.string(picture, "album_id"))) {
                JsonObject item = picture.deepCopy();
                item.remove("data");
                photos.put(StubServer.string(item, "_id"), item);
            }
        }
        JsonArray items = new JsonArray();
        photos.values().forEach(items::add);
        return items;
    }

    /**
     * The bytes of the first part of a multipart/form-data body: after the blank line that ends the
     * part's headers, up to the CRLF before the next delimiter. Text before the first delimiter
     * (the preamble) is skipped. Null when the body holds no part.
     */
    static byte[] imagePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int first = indexOf(body, delimiter, 0);
        if (first < 0) {
            return null;
        }
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), first);
        if (start < 0) {
            return null;
        }
        start += 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
        if (end < 0) {
            return null;
        }
        byte[] part = new byte[end - start];
        System.arraycopy(body, start, part, 0, part.length);
        return part;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The image type by its first bytes (the app labels every part image/jpeg). */
    private static String sniff(byte[] image) {
        if (image.length > 4 && (image[0] & 0xFF) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
            return "image/png";
        }
        return "image/jpeg";
    }
}

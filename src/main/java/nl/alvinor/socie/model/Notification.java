/*
 * Holds a notification sent within a community: the message text, a status, send date, receiver
 * count, images, and an ObjectReference describing what it points to and who sent it. All
 * accessors only read or write fields, with no checks or copies. ObjectReference is a non-static
 * inner class, so each instance needs an enclosing Notification. Any of its target IDs may be
 * null, and nothing here decides which of them applies.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Notification
    extends AbstractSavableObject {

    private String                community_id;
    private String                message;
    /**
     * Status is a free-form string; no set of allowed values is enforced here.
     */
    private String                status;
    /**
     * java.util.Date is mutable and is stored by reference. Changing the Date object returned by
     * getSendDate therefore changes this notification's date.
     */
    private Date                  sendDate;
    /**
     * This is a primitive int that defaults to 0, so an unset count reads the same as a
     * notification with zero receivers.
     */
    private int                   receiversCount;
    private List<KeyId>           images;
    /**
     * The reference is null until set, so readers must check for null before following it.
     */
    private ObjectReference       objectReference;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public int getReceiversCount() {
        return receiversCount;
    }

    public void setReceiversCount(int receiversCount) {
        this.receiversCount = receiversCount;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public ObjectReference getObjectReference() {
        return objectReference;
    }

    public void setObjectReference(ObjectReference objectReference) {
        this.objectReference = objectReference;
    }

    /**
     * Describes what the notification refers to. It has a message key and value, module type and
     * name, a content title, sender details, and one ID field for each kind of target: album,
     * photo, moment, group, document, news, membership, page and module.
     */
    public class ObjectReference {
        /**
         * The key and value are kept as separate strings. Nothing here pairs them or checks that
         * both are set.
         */
        private String messageKey;
        private String messageValue;
        private String moduleType;
        private String moduleName;
        private String contentTitle;
        /**
         * The sender's membership ID and name are separate from membership_id below, so a reader
         * must choose the field that matches its purpose.
         */
        private String senderMembership_id;
        private String senderName;
        /**
         * The target ID fields are all independent and nullable. More than one can be set at once,
         * and no field here marks which target is primary.
         */
        private String album_id;
        private String photo_id;
        private String moment_id;
        private String group_id;
        private String document_id;
        private String news_id;
        private String membership_id;
        private String page_id;
        private String module_id;

        /**
         * Each accessor in this class only reads or writes its own field, so a getter returns null
         * until its setter has been called.
         */
        public String getModule_id() {
            return module_id;
        }

        public void setModule_id(String module_id) {
            this.module_id = module_id;
        }

        public String getPage_id() {
            return page_id;
        }

        public void setPage_id(String page_id) {
            this.page_id = page_id;
        }

        public String getMembership_id() {
            return membership_id;
        }

        public void setMembership_id(String membership_id) {
            this.membership_id = membership_id;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getNews_id() {
            return news_id;
        }

        public void setNews_id(String news_id) {
            this.news_id = news_id;
        }

        public String getDocument_id() {
            return document_id;
        }

        public void setDocument_id(String document_id) {
            this.document_id = document_id;
        }

        public String getAlbum_id() {
            return album_id;
        }

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

        public String getMoment_id() {
            return moment_id;
        }

        public void setMoment_id(String moment_id) {
            this.moment_id = moment_id;
        }

        public String getPhoto_id() {
            return photo_id;
        }

        public void setPhoto_id(String photo_id) {
            this.photo_id = photo_id;
        }

        public String getMessageValue() {
            return messageValue;
        }

        public void setMessageValue(String messageValue) {
            this.messageValue = messageValue;
        }

        public String getMessageKey() {
            return messageKey;
        }

        public void setMessageKey(String messageKey) {
            this.messageKey = messageKey;
        }

        public String getModuleType() {
            return moduleType;
        }

        public void setModuleType(String moduleType) {
            this.moduleType = moduleType;
        }

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public void setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
        }

        public String getSenderMembership_id() {
            return senderMembership_id;
        }

        public void setSenderMembership_id(String senderMembership_id) {
            this.senderMembership_id = senderMembership_id;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }
    }
}

/*
 * Holds a comment as plain data: a text body, images, and string IDs for a community, module,
 * membership, group, news item and moment. It has no logic. Each getter returns its field as last
 * set, and null until then. Setters store exactly what they are given, with no checks or copies.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Comment
    extends AbstractSavableObject {

  private String        community_id;
  private String        module_id;
  private String        membership_id;
  private String        group_id;
  private String        body;
  /**
   * Both news_id and moment_id are present, and nothing here requires exactly one of them to be
   * set.
   */
  private String        news_id;
  private String        moment_id;
  /**
   * The list is kept as the caller's own reference, so later changes to that list show through
   * getImages.
   */
  private List<KeyId>   images;

  public String getCommunity_id() {
    return community_id;
  }

  public void setCommunity_id(String community_id) {
    this.community_id = community_id;
  }

  public String getModule_id() {
    return module_id;
  }

  public void setModule_id(String module_id) {
    this.module_id = module_id;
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

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getNews_id() {
    return news_id;
  }

  public void setNews_id(String news_id) {
    this.news_id = news_id;
  }

  public String getMoment_id() {
    return moment_id;
  }

  public void setMoment_id(String moment_id) {
    this.moment_id = moment_id;
  }

  public List<KeyId> getImages() {
    return images;
  }

  public void setImages(List<KeyId> images) {
    this.images = images;
  }

}

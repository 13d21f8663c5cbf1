/*
 * Holds one web page record (ID, title, abstract, publish time, body and category) that Jackson
 * fills from JSON through the annotated setters and that Android passes as a Parcelable. Parcel
 * reading goes through the private readFromParcel, which must follow the same field order as
 * writeToParcel.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped rather than causing deserialization to fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebPage implements Parcelable {

    private int id;
    private String title;
    private String perex;
    private int publishedTime;
    private String content;
    private int categoryId;

    public WebPage() {
    }

    protected WebPage(Parcel in) {
        // Delegates, so that all field reads live in readFromParcel.
        readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    @JsonProperty("ID")
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    @JsonProperty("Title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getPerex() {
        return perex;
    }

    @JsonProperty("Abstract")
    public void setPerex(String perex) {
        this.perex = perex;
    }

    public int getPublishedTime() {
        return publishedTime;
    }

    @JsonProperty("Published")
    public void setPublishedTime(String time) {

    }

    public void setPublishedTime(int publishedTime) {
        this.publishedTime = publishedTime;
    }

    public String getContent() {
        return content;
    }

    @JsonProperty("Body")
    public void setContent(String content) {
        this.content = content;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @JsonProperty("ID_Category")
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, title, publishedTime, content and categoryId in that order. readFromParcel
        // reads the same sequence, so any change must be made in both.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(publishedTime);
        dest.writeString(content);
        dest.writeInt(categoryId);
    }

    private void readFromParcel(Parcel in) {
        // Mirrors writeToParcel exactly, since an extra or missing read shifts every later field.
        id = in.readInt();
        title = in.readString();
        publishedTime = in.readInt();
        content = in.readString();
        categoryId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebPage> CREATOR = new Creator<WebPage>() {
        @Override
        public WebPage createFromParcel(Parcel source) {
            return new WebPage(source);
        }

        @Override
        public WebPage[] newArray(int size) {
            return new WebPage[size];
        }
    };
}

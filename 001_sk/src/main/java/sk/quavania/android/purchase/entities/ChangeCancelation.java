/*
 * Holds one record (ID, title, publish time, abstract, body, category and language) that Jackson
 * fills from JSON through the annotated setters, and that Android can pass between components as a
 * Parcelable. Unknown JSON properties are skipped. The publish time arrives as a Date and is
 * stored in an int as whole seconds. writeToParcel and the Parcel constructor handle the seven
 * fields in one fixed order, so the two must be changed together.
 */
package sk.quavania.android.purchase.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeCancelation implements Parcelable {

    private int id;
    private String title;
    private int published;
    private String textAbstract;
    private String text;
    private int categoryId;
    private String language;

    /**
     * Constructors
     */
    public ChangeCancelation() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, int, string,
     * string, int, string. Reordering either side shifts every later value.
     */
    protected ChangeCancelation(Parcel in) {
        id = in.readInt();
        title = in.readString();
        published = in.readInt();
        textAbstract = in.readString();
        text = in.readString();
        categoryId = in.readInt();
        language = in.readString();
    }

    /**
     * Gets
     */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPublished() {
        return published;
    }

    public String getTextAbstract() {
        return textAbstract;
    }

    public String getText() {
        return text;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Sets
     */

    @JsonProperty("ID")
    public void setId(int Id) {
        this.id = Id;
    }

    @JsonProperty("Title")
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * This overload has no annotation, so Jackson binds the Published property through the Date
     * overload. This one is for code that already holds seconds.
     */
    public void setPublished(int published) {
        this.published = published;
    }

    @JsonProperty("Published")
    public void setPublished(Date published) {
        // Converts epoch milliseconds to whole seconds and drops the remainder, so a Date of
        // 1,500,000,123,456 ms stores 1,500,000,123.
        this.published = (int) (published.getTime()/1000);
    }

    @JsonProperty("Abstract")
    public void setTextAbstract(String textAbstract) {
        this.textAbstract = textAbstract;
    }

    @JsonProperty("Body")
    public void setText(String text) {
        this.text = text;
    }

    @JsonProperty("ID_Category")
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @JsonProperty("Language")
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.published);
        dest.writeString(this.textAbstract);
        dest.writeString(this.text);
        dest.writeInt(this.categoryId);
        dest.writeString(this.language);
    }

    public static final Parcelable.Creator<ChangeCancelation> CREATOR = new Parcelable.Creator<ChangeCancelation>() {
        @Override
        public ChangeCancelation createFromParcel(Parcel source) {
            return new ChangeCancelation(source);
        }

        @Override
        public ChangeCancelation[] newArray(int size) {
            return new ChangeCancelation[size];
        }
    };
}

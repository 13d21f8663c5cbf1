/*
 * Binds a terms article from the JSON keys ID and Title and carries both through a Parcel.
 */
package sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Article of terms to accept. A null or 0 ID means there is no article to open, only the title.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialElementArticle implements Parcelable {

    @JsonProperty("ID")
    private Integer id;

    @JsonProperty("Title")
    private String title;

    public SpecialElementArticle() {
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value's type, so a null id is written and read back as null, which
        // writeInt could not do.
        dest.writeValue(this.id);
        dest.writeString(this.title);
    }

    protected SpecialElementArticle(Parcel in) {
        // Reads in the order the values were written: the id value first, then the title.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
    }

    public static final Parcelable.Creator<SpecialElementArticle> CREATOR = new Parcelable.Creator<SpecialElementArticle>() {
        @Override
        public SpecialElementArticle createFromParcel(Parcel source) {
            return new SpecialElementArticle(source);
        }

        @Override
        public SpecialElementArticle[] newArray(int size) {
            return new SpecialElementArticle[size];
        }
    };
}

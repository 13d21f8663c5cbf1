/*
 * Describes one special-terms acceptance element, read from JSON by Jackson and passed between
 * Android components as a Parcelable. Unknown JSON keys are ignored. Parcelling depends on
 * writeToParcel and the Parcel constructor using the same field order: type as an ordinal int,
 * key, isRequired as a byte, inline as an int, isChecked as a byte, then the article.
 */
package sk.quavania.android.purchase.entities.Performance.SpecialTermsAcceptElements;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialTermsAcceptElements implements Parcelable{

    @JsonProperty("Type")
    private SpecialElementType type;

    @JsonProperty("Key")
    private String key;

    @JsonProperty("IsRequired")
    private boolean isRequired;

    /**
     * Defaults to true, so an element whose JSON has no "IsInline" key stays inline. The key is
     * mapped through the annotated setter below, not on the field.
     */
    private boolean inline = true;

    @JsonProperty("IsChecked")
    private boolean isChecked;

    @JsonProperty("Article")
    private SpecialElementArticle article;

    public SpecialTermsAcceptElements() {
    }

    public SpecialElementType getType() {
        return type;
    }

    public void setType(SpecialElementType type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isInline() {
        return inline;
    }

    @JsonProperty("IsInline")
    public void setInline(boolean inline) {
        this.inline = inline;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public SpecialElementArticle getArticle() {
        return article;
    }

    public void setArticle(SpecialElementArticle article) {
        this.article = article;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the enum as its ordinal, with -1 standing for null, because the read side
        // rebuilds it by indexing SpecialElementType.values().
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.key);
        dest.writeByte(this.isRequired ? (byte) 1 : (byte) 0);
        // Unlike the other two booleans, this one is written as an int, so the constructor must
        // read it back with readInt at the same position.
        dest.writeInt(this.inline ? 1 : 0);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.article, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch in order or width
     * shifts every later value.
     */
    protected SpecialTermsAcceptElements(Parcel in) {
        int tmpType = in.readInt();
        // -1 restores a null type; any other value is used as an index, e.g. 0 gives the first
        // declared constant.
        this.type = tmpType == -1 ? null : SpecialElementType.values()[tmpType];
        this.key = in.readString();
        this.isRequired = in.readByte() != 0;
        this.inline = in.readInt() != 0;
        this.isChecked = in.readByte() != 0;
        this.article = in.readParcelable(SpecialElementArticle.class.getClassLoader());
    }

    public static final Parcelable.Creator<SpecialTermsAcceptElements> CREATOR = new Parcelable.Creator<SpecialTermsAcceptElements>() {
        @Override
        public SpecialTermsAcceptElements createFromParcel(Parcel source) {
            return new SpecialTermsAcceptElements(source);
        }

        @Override
        public SpecialTermsAcceptElements[] newArray(int size) {
            return new SpecialTermsAcceptElements[size];
        }
    };
}

/*
 * Carries the nested EventOut JSON object that Event.setEventOut copies from. Jackson fills
 * ID_Out, Name_Out, Category and ShowCalendar, and ShowCalendar is stored as the exhibit flag. The
 * class is package-private, so only code in this package builds it directly. The Parcel
 * constructor reads the four fields in the order writeToParcel writes them, with the category as a
 * nested parcelable and the flag as an int.
 */
package sk.quavania.android.purchase.entities.Event;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class EventOut implements Parcelable {

    private int ID_Out;
    private String name;
    private EventCategory category;
    private boolean exhibit;

    public EventOut() {}

    protected EventOut(Parcel in) {
        ID_Out = in.readInt();
        name = in.readString();
        category = in.readParcelable(EventCategory.class.getClassLoader());
        // Any non-zero int counts as true, and writeToParcel writes only 1 or 0.
        exhibit = in.readInt()  != 0;
    }

    public static final Creator<EventOut> CREATOR = new Creator<EventOut>() {
        @Override
        public EventOut createFromParcel(Parcel in) {
            return new EventOut(in);
        }

        @Override
        public EventOut[] newArray(int size) {
            return new EventOut[size];
        }
    };

    public int getID_Out() {
        return ID_Out;
    }

    @JsonProperty("ID_Out")
    public void setID_Out(int ID_Out) {
        this.ID_Out = ID_Out;
    }

    protected String getName() {
        return name;
    }

    @JsonProperty("Name_Out")
    public void setNameOut(String nameOut) {
        this.name = nameOut;
    }

    public EventCategory getCategory() {
        return category;
    }

    @JsonProperty("Category")
    public void setCategory(EventCategory category) {
        this.category = category;
    }

    public boolean isExhibit() {
        return exhibit;
    }

    @JsonProperty("ShowCalendar")
    public void setExhibit(boolean exhibit) {
        this.exhibit = exhibit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID_Out);
        dest.writeString(name);
        // Writes the category together with its class name, and a null category reads back as
        // null.
        dest.writeParcelable(category, flags);
        dest.writeInt(exhibit ? 1 : 0);
    }
}

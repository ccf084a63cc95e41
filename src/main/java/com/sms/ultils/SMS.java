/*
 * Carries one message's id, thread id, number, display name, body and formatted date, all as
 * strings, so it can travel in an intent extra. writeToParcel and the Parcel constructor must
 * handle the six fields in the same order. CREATOR is what Android uses to rebuild the object on
 * the receiving side.
 */
package com.sms.ultils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message, passed between the receivers, the popup and the screens in intent extras.
 */
public class SMS implements Parcelable {

    private String id, threadId, number, name, body, date;

    public SMS() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so adding a field means changing both methods.
     */
    protected SMS(Parcel in) {
        id = in.readString();
        threadId = in.readString();
        number = in.readString();
        name = in.readString();
        body = in.readString();
        date = in.readString();
    }

    public static final Creator<SMS> CREATOR = new Creator<SMS>() {
        @Override
        public SMS createFromParcel(Parcel in) {
            return new SMS(in);
        }

        @Override
        public SMS[] newArray(int size) {
            return new SMS[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an SMS with unset fields still round-trips, such as the
        // tests' one that sets only a number.
        dest.writeString(id);
        dest.writeString(threadId);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(body);
        dest.writeString(date);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

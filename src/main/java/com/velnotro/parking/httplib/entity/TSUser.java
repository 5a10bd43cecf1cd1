/*
 * Represents the logged-in user both as a greenDAO database entity and as a Parcelable. The token
 * object is flattened to a Gson JSON string by TSTokenConverter, and the same converter is reused
 * when parceling, so the database column and the parcel both carry the same JSON. TSUserDao builds
 * instances through the full constructor and writes the generated row id back through setId.
 */
package com.velnotro.parking.httplib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * The logged-in user; one row of table "TSUser". The token is stored as JSON.
 */
@Entity(nameInDb = "TSUser")
public class TSUser implements Parcelable {
    /**
     * Null until the row is inserted. The DAO then fills it with the SQLite row id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String userId;
    private String username;
    private String mobile;
    /**
     * The column is TEXT. Reading and writing go through TSTokenConverter, so the field never
     * holds raw JSON.
     */
    @Convert(converter = TSTokenConverter.class, columnType = String.class)
    private TSToken tsToken;

    /**
     * Parameter order matches the column order used by TSUserDao.readEntity and the read order of
     * the Parcel constructor. Reordering the parameters silently swaps fields.
     */
    public TSUser(Long id, String userId, String username, String mobile, TSToken tsToken) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.mobile = mobile;
        this.tsToken = tsToken;
    }

    /**
     * The no-arg constructor leaves every field null, including id, so an insert gets a new row
     * id.
     */
    public TSUser() {
    }

    /**
     * Java evaluates the arguments left to right, so the reads happen in the same order as
     * writeToParcel: id, then three strings, then the token JSON. A null token was written as a
     * null string and comes back null.
     */
    protected TSUser(Parcel in) {
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString(), in.readString(),
                new TSTokenConverter().convertToEntityProperty(in.readString()));
    }

    /**
     * The token is written as its JSON form, not as a nested Parcelable, because TSToken is not
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(new TSTokenConverter().convertToDatabaseValue(tsToken));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TSUser> CREATOR = new Creator<TSUser>() {
        @Override
        public TSUser createFromParcel(Parcel in) {
            return new TSUser(in);
        }

        @Override
        public TSUser[] newArray(int size) {
            return new TSUser[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public TSToken getTsToken() {
        return this.tsToken;
    }

    public void setTsToken(TSToken tsToken) {
        this.tsToken = tsToken;
    }

    /**
     * Null maps to null in both directions. Any other value goes through a fresh Gson instance on
     * each call.
     */
    public static class TSTokenConverter implements PropertyConverter<TSToken, String> {
        @Override
        public TSToken convertToEntityProperty(String databaseValue) {
            // Malformed JSON makes Gson throw here instead of returning null.
            return databaseValue == null ? null : new Gson().fromJson(databaseValue, TSToken.class);
        }

        @Override
        public String convertToDatabaseValue(TSToken entityProperty) {
            // Gson writes only the token's fields, such as {"token":"a","refreshToken":"b"}, and
            // leaves out the ones that are null.
            return entityProperty == null ? null : new Gson().toJson(entityProperty);
        }
    }
}

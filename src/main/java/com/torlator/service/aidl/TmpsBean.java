/*
 * Carries one snapshot of tire readings between processes as an Android Parcelable. It has five
 * wheel positions, and each one holds integer values for low and high pressure, high temperature,
 * fast and slow leak, low power and sensor loss. Each position also holds its current temperature,
 * current pressure and a string ID, and five shared unit and limit values follow. Callers fill an
 * instance through the setters, writeToParcel flattens every field into a Parcel, and CREATOR
 * rebuilds a copy through the private Parcel constructor. Both sequences are positional, so they
 * must list the same fields, types and order.
 */
package com.torlator.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All fields are plain mutable state with no validation or locking. A bean made with the
 * no-argument constructor holds 0 in every int and null in every ID, and those defaults are what
 * gets parcelled until a setter changes them.
 */
public class TmpsBean implements Parcelable {

    /**
     * Android's Parcelable mechanism finds this static field by the name CREATOR when it
     * unmarshals a TmpsBean. createFromParcel passes the Parcel to the private constructor, which
     * reads values back in the order writeToParcel wrote them.
     */
    public static Creator<TmpsBean> CREATOR = new Creator<TmpsBean>() {
        @Override
        public TmpsBean createFromParcel(Parcel source) {
            return new TmpsBean(source);
        }

        @Override
        public TmpsBean[] newArray(int size) {
            // Used when an array of beans is unparcelled; it returns an array of the requested
            // length whose slots are all null until they are filled.
            return new TmpsBean[size];
        }
    };
    //low pressure alarm
    private int mLeftFrontLowPressure;
    private int mLeftBackLowPressure;
    private int mRightFrontLowPressure;
    private int mRightBackntLowPressure;
    /**
     * Every group has five slots: the four positional ones and a fifth named Five. Five is always
     * written and read last within its group.
     */
    private int mFiveLowPressure;
    //high pressure alarm
    private int mLeftFrontHighPressure;
    private int mLeftBackHighPressure;
    private int mRightFrontHighPressure;
    private int mRightBackntHighPressure;
    private int mFiveHighPressure;
    //high temperature alarm
    private int mLeftFrontHighTemperature;
    private int mLeftBackHighTemperature;
    private int mRightFrontHighTemperature;
    private int mRightBackntHighTemperature;
    private int mFiveHighTemperature;
    //fast leak alarm
    private int mLeftFrontFastleak;
    private int mLeftBackFastleak;
    private int mRightFrontFastleak;
    private int mRightBackntFastleak;
    private int mFiveFastleak;
    //slow leak alarm
    private int mLeftFrontSlowleak;
    private int mLeftBackSlowleak;
    private int mRightFrontSlowleak;
    private int mRightBackntSlowleak;
    private int mFiveSlowleak;
    //low power alarm
    private int mLeftFrontLowPower;
    private int mLeftBackLowPower;
    private int mRightFrontLowPower;
    private int mRightBackntLowPower;
    private int mFiveLowPower;

    //sensor loss effects
    private int mLeftFrontLossEffects;
    private int mLeftBackLossEffects;
    private int mRightFrontLossEffects;
    private int mRightBackntLossEffects;
    private int mFiveLossEffects;
    //current temperature
    private int mLeftFrontTemp;
    private int mLeftBackTemp;
    private int mRightFrontTemp;
    private int mRightBackntTemp;
    private int mFiveTemp;
    //current pressure
    private int mLeftFrontPressure;
    private int mLeftBackPressure;
    private int mRightFrontPressure;
    private int mRightBackntPressure;
    private int mFivePressure;
    //ID
    private String mLeftFrontId;
    private String mLeftBackId;
    private String mRightFrontId;
    private String mRightBackntId;
    private String mFiveId;
    //other
    private int mPressureUnit;
    private int mTemperatureUnit;
    private int mPressureMax;
    private int mPressureMin;
    private int mTemperatureMax;

    /**
     * Accessors for the fifth slot sit apart from the four-position accessors further down. Like
     * every setter here, they store any int as given, including negatives, with no range check.
     */
    public int getmFiveFastleak() {
        return mFiveFastleak;
    }

    public void setmFiveFastleak(int mFiveFastleak) {
        this.mFiveFastleak = mFiveFastleak;
    }

    public int getmFiveHighPressure() {
        return mFiveHighPressure;
    }

    public void setmFiveHighPressure(int mFiveHighPressure) {
        this.mFiveHighPressure = mFiveHighPressure;
    }

    public int getmFiveHighTemperature() {
        return mFiveHighTemperature;
    }

    public void setmFiveHighTemperature(int mFiveHighTemperature) {
        this.mFiveHighTemperature = mFiveHighTemperature;
    }

    public String getmFiveId() {
        return mFiveId;
    }

    /**
     * A null ID is allowed. Parcel.writeString records null, and readString on the other side
     * returns null again.
     */
    public void setmFiveId(String mFiveId) {
        this.mFiveId = mFiveId;
    }

    public int getmFiveLossEffects() {
        return mFiveLossEffects;
    }

    public void setmFiveLossEffects(int mFiveLossEffects) {
        this.mFiveLossEffects = mFiveLossEffects;
    }

    public int getmFiveLowPower() {
        return mFiveLowPower;
    }

    public void setmFiveLowPower(int mFiveLowPower) {
        this.mFiveLowPower = mFiveLowPower;
    }

    public int getmFiveLowPressure() {
        return mFiveLowPressure;
    }

    public void setmFiveLowPressure(int mFiveLowPressure) {
        this.mFiveLowPressure = mFiveLowPressure;
    }

    public int getmFivePressure() {
        return mFivePressure;
    }

    public void setmFivePressure(int mFivePressure) {
        this.mFivePressure = mFivePressure;
    }

    public int getmFiveSlowleak() {
        return mFiveSlowleak;
    }

    public void setmFiveSlowleak(int mFiveSlowleak) {
        this.mFiveSlowleak = mFiveSlowleak;
    }

    public int getmFiveTemp() {
        return mFiveTemp;
    }

    public void setmFiveTemp(int mFiveTemp) {
        this.mFiveTemp = mFiveTemp;
    }

    /**
     * Temperature has only a maximum, while pressure has both a maximum and a minimum field.
     */
    public int getmTemperatureMax() {
        return mTemperatureMax;
    }

    public void setmTemperatureMax(int mTemperatureMax) {
        this.mTemperatureMax = mTemperatureMax;
    }

    @Override
    public String toString() {

        return new StringBuilder().toString();
    }

    public TmpsBean() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // In the seven alarm groups and the current-temperature group, LeftBack is written first
        // and LeftFront fourth. The constructor reads in exactly that order. If only one side is
        // reordered, values land in the wrong fields: swapping LeftBack and LeftFront on the write
        // side alone would bring a LeftFront low-pressure value of 3 back as LeftBack.
        dest.writeInt(mLeftBackLowPressure);
        dest.writeInt(mRightFrontLowPressure);
        dest.writeInt(mRightBackntLowPressure);
        dest.writeInt(mLeftFrontLowPressure);
        dest.writeInt(mFiveLowPressure);

        dest.writeInt(mLeftBackHighPressure);
        dest.writeInt(mRightFrontHighPressure);
        dest.writeInt(mRightBackntHighPressure);
        dest.writeInt(mLeftFrontHighPressure);
        dest.writeInt(mFiveHighPressure);

        dest.writeInt(mLeftBackHighTemperature);
        dest.writeInt(mRightFrontHighTemperature);
        dest.writeInt(mRightBackntHighTemperature);
        dest.writeInt(mLeftFrontHighTemperature);
        dest.writeInt(mFiveHighTemperature);

        // Fast leak, slow leak, low power and loss groups repeat the same LeftBack, RightFront,
        // RightBacknt, LeftFront, Five sequence, which the reader mirrors block for block.
        dest.writeInt(mLeftBackFastleak);
        dest.writeInt(mRightFrontFastleak);
        dest.writeInt(mRightBackntFastleak);
        dest.writeInt(mLeftFrontFastleak);
        dest.writeInt(mFiveFastleak);

        dest.writeInt(mLeftBackSlowleak);
        dest.writeInt(mRightFrontSlowleak);
        dest.writeInt(mRightBackntSlowleak);
        dest.writeInt(mLeftFrontSlowleak);
        dest.writeInt(mFiveSlowleak);

        dest.writeInt(mLeftBackLowPower);
        dest.writeInt(mRightFrontLowPower);
        dest.writeInt(mRightBackntLowPower);
        dest.writeInt(mLeftFrontLowPower);
        dest.writeInt(mFiveLowPower);

        dest.writeInt(mLeftBackLossEffects);
        dest.writeInt(mRightFrontLossEffects);
        dest.writeInt(mRightBackntLossEffects);
        dest.writeInt(mLeftFrontLossEffects);
        dest.writeInt(mFiveLossEffects);

        dest.writeInt(mLeftBackTemp);
        dest.writeInt(mRightFrontTemp);
        dest.writeInt(mRightBackntTemp);
        dest.writeInt(mLeftFrontTemp);
        dest.writeInt(mFiveTemp);

        // The current-pressure group breaks the pattern and starts with LeftFront. The reader uses
        // this same order for this group, so the two sides still agree.
        dest.writeInt(mLeftFrontPressure);
        dest.writeInt(mLeftBackPressure);
        dest.writeInt(mRightFrontPressure);
        dest.writeInt(mRightBackntPressure);
        dest.writeInt(mFivePressure);

        // Strings come after all the per-position ints: 45 ints (nine groups of five), then 5
        // strings, then 5 more ints, for 50 ints and 5 strings in total.
        dest.writeString(mLeftFrontId);
        dest.writeString(mLeftBackId);
        dest.writeString(mRightFrontId);
        dest.writeString(mRightBackntId);
        dest.writeString(mFiveId);

        // Shared settings close the record. A field added to the class must be written here and
        // read at the same position in the constructor, or it is silently dropped in transit.
        dest.writeInt(mPressureUnit);
        dest.writeInt(mTemperatureUnit);
        dest.writeInt(mPressureMax);
        dest.writeInt(mPressureMin);
        dest.writeInt(mTemperatureMax);

    }

    /**
     * Within this class, only CREATOR calls this constructor. It reads from the Parcel's current
     * position, so the Parcel must already point at the start of this bean's data. Reading a
     * different sequence shifts every later field.
     */
    private TmpsBean(Parcel in) {
        mLeftBackLowPressure = in.readInt();
        mRightFrontLowPressure = in.readInt();
        mRightBackntLowPressure = in.readInt();
        mLeftFrontLowPressure = in.readInt();
        mFiveLowPressure = in.readInt();

        mLeftBackHighPressure = in.readInt();
        mRightFrontHighPressure = in.readInt();
        mRightBackntHighPressure = in.readInt();
        mLeftFrontHighPressure = in.readInt();
        mFiveHighPressure = in.readInt();

        mLeftBackHighTemperature = in.readInt();
        mRightFrontHighTemperature = in.readInt();
        mRightBackntHighTemperature = in.readInt();
        mLeftFrontHighTemperature = in.readInt();
        mFiveHighTemperature = in.readInt();

        mLeftBackFastleak = in.readInt();
        mRightFrontFastleak = in.readInt();
        mRightBackntFastleak = in.readInt();
        mLeftFrontFastleak = in.readInt();
        mFiveFastleak = in.readInt();

        mLeftBackSlowleak = in.readInt();
        mRightFrontSlowleak = in.readInt();
        mRightBackntSlowleak = in.readInt();
        mLeftFrontSlowleak = in.readInt();
        mFiveSlowleak = in.readInt();

        mLeftBackLowPower = in.readInt();
        mRightFrontLowPower = in.readInt();
        mRightBackntLowPower = in.readInt();
        mLeftFrontLowPower = in.readInt();
        mFiveLowPower = in.readInt();

        mLeftBackLossEffects = in.readInt();
        mRightFrontLossEffects = in.readInt();
        mRightBackntLossEffects = in.readInt();
        mLeftFrontLossEffects = in.readInt();
        mFiveLossEffects = in.readInt();

        mLeftBackTemp = in.readInt();
        mRightFrontTemp = in.readInt();
        mRightBackntTemp = in.readInt();
        mLeftFrontTemp = in.readInt();
        mFiveTemp = in.readInt();

        // Matches the writer's current-pressure order, which starts with LeftFront unlike the
        // groups before it.
        mLeftFrontPressure = in.readInt();
        mLeftBackPressure = in.readInt();
        mRightFrontPressure = in.readInt();
        mRightBackntPressure = in.readInt();
        mFivePressure = in.readInt();

        // Each readString yields null wherever the writer had a null ID.
        mLeftFrontId = in.readString();
        mLeftBackId = in.readString();
        mRightFrontId = in.readString();
        mRightBackntId = in.readString();
        mFiveId = in.readString();

        // These final five reads must stay last to pair with the last five writeInt calls.
        mPressureUnit = in.readInt();
        mTemperatureUnit = in.readInt();
        mPressureMax = in.readInt();
        mPressureMin = in.readInt();
        mTemperatureMax = in.readInt();
    }
    // Access the member variables

    public int getmLeftFrontTemp() {
        return mLeftFrontTemp;
    }

    public void setmLeftFrontTemp(int temp) {
        this.mLeftFrontTemp = temp;
    }

    public int getmLeftBackTemp() {
        return mLeftBackTemp;
    }

    public void setmLeftBackTemp(int temp) {
        this.mLeftBackTemp = temp;
    }

    public int getmRightFrontTemp() {
        return mRightFrontTemp;
    }

    public void setmRightFrontTemp(int temp) {
        this.mRightFrontTemp = temp;
    }

    public int getmRightBackntTemp() {
        return mRightBackntTemp;
    }

    public void setmRightBackntTemp(int temp) {
        this.mRightBackntTemp = temp;
    }

    public int getmLeftFrontPressure() {
        return mLeftFrontPressure;
    }

    public void setmLeftFrontPressure(int pressure) {
        this.mLeftFrontPressure = pressure;
    }

    public int getmLeftBackPressure() {
        return mLeftBackPressure;
    }

    public void setmLeftBackPressure(int pressure) {
        this.mLeftBackPressure = pressure;
    }

    public int getmRightFrontPressure() {
        return mRightFrontPressure;
    }

    public void setmRightFrontPressure(int pressure) {
        this.mRightFrontPressure = pressure;
    }

    public int getmRightBackntPressure() {
        return mRightBackntPressure;
    }

    public void setmRightBackntPressure(int pressure) {
        this.mRightBackntPressure = pressure;
    }

    /**
     * The ID getters can return null, either on a fresh bean or after a null ID has gone through a
     * parcel.
     */
    public String getmLeftFrontId() {
        return mLeftFrontId;
    }

    public void setmLeftFrontId(String id) {
        this.mLeftFrontId = id;
    }

    public String getmLeftBackId() {
        return mLeftBackId;
    }

    public void setmLeftBackId(String id) {
        this.mLeftBackId = id;
    }

    public String getmRightFrontId() {
        return mRightFrontId;
    }

    public void setmRightFrontId(String id) {
        this.mRightFrontId = id;
    }

    public String getmRightBackntId() {
        return mRightBackntId;
    }

    public void setmRightBackntId(String id) {
        this.mRightBackntId = id;
    }

    public int getmPressureUnit() {
        return mPressureUnit;
    }

    /**
     * The unit is stored as a bare int that this class never interprets. It only carries the value
     * across.
     */
    public void setmPressureUnit(int unit) {
        this.mPressureUnit = unit;
    }

    public int getmTemperatureUnit() {
        return mTemperatureUnit;
    }

    public void setmTemperatureUnit(int unit) {
        this.mTemperatureUnit = unit;
    }

    public int getmPressureMax() {
        return mPressureMax;
    }

    /**
     * Max and min are not checked against each other, so a minimum above the maximum is stored and
     * parcelled as given.
     */
    public void setmPressureMax(int max) {
        this.mPressureMax = max;
    }

    public int getmPressureMin() {
        return mPressureMin;
    }

    public void setmPressureMin(int min) {
        this.mPressureMin = min;
    }

    //sensor loss effects
    public int getmLeftFrontLossEffects() {
        return mLeftFrontLossEffects;
    }

    public void setmLeftFrontLossEffects(int lossEffects) {
        mLeftFrontLossEffects = lossEffects;
    }

    public int getmLeftBackLossEffects() {
        return mLeftBackLossEffects;
    }

    public void setmLeftBackLossEffects(int lossEffects) {
        mLeftBackLossEffects = lossEffects;
    }

    public int getmRightFrontLossEffects() {
        return mRightFrontLossEffects;
    }

    public void setmRightFrontLossEffects(int lossEffects) {
        mRightFrontLossEffects = lossEffects;
    }

    public int getmRightBackntLossEffects() {
        return mRightBackntLossEffects;
    }

    public void setmRightBackntLossEffects(int lossEffects) {
        mRightBackntLossEffects = lossEffects;
    }

    /**
     * Low-power values, like the other alarm ints, keep whatever number the caller sets; this
     * class gives no meaning to 0 or non-zero.
     */
    public int getmLeftFrontLowPower() {
        return mLeftFrontLowPower;
    }

    public void setmLeftFrontLowPower(int p) {
        mLeftFrontLowPower = p;
    }

    public int getmLeftBackLowPower() {
        return mLeftBackLowPower;
    }

    public void setmLeftBackLowPower(int p) {
        mLeftBackLowPower = p;
    }

    public int getmRightFrontLowPower() {
        return mRightFrontLowPower;
    }

    public void setmRightFrontLowPower(int p) {
        mRightFrontLowPower = p;
    }

    public int getmRightBackntLowPower() {
        return mRightBackntLowPower;
    }

    public void setmRightBackntLowPower(int p) {
        mRightBackntLowPower = p;
    }

    /**
     * Slow-leak accessors map one to one onto the slow-leak fields, which are parcelled in the
     * LeftBack-first group order.
     */
    public int getmLeftFrontSlowleak() {
        return mLeftFrontSlowleak;
    }

    public void setmLeftFrontSlowleak(int l) {
        mLeftFrontSlowleak = l;
    }

    public int getmLeftBackSlowleak() {
        return mLeftBackSlowleak;
    }

    public void setmLeftBackSlowleak(int l) {
        mLeftBackSlowleak = l;
    }

    public int getmRightFrontSlowleak() {
        return mRightFrontSlowleak;
    }

    public void setmRightFrontSlowleak(int l) {
        mRightFrontSlowleak = l;
    }

    public int getmRightBackntSlowleak() {
        return mRightBackntSlowleak;
    }

    public void setmRightBackntSlowleak(int l) {
        mRightBackntSlowleak = l;
    }

    /**
     * Fast-leak accessors follow the same one-field-per-position pattern as the other alarm
     * groups.
     */
    public int getmLeftFrontFastleak() {
        return mLeftFrontFastleak;
    }

    public void setmLeftFrontFastleak(int f) {
        mLeftFrontFastleak = f;
    }

    public int getmLeftBackFastleak() {
        return mLeftBackFastleak;
    }

    public void setmLeftBackFastleak(int f) {
        mLeftBackFastleak = f;
    }

    public int getmRightFrontFastleak() {
        return mRightFrontFastleak;
    }

    public void setmRightFrontFastleak(int f) {
        mRightFrontFastleak = f;
    }

    public int getmRightBackntFastleak() {
        return mRightBackntFastleak;
    }

    public void setmRightBackntFastleak(int f) {
        mRightBackntFastleak = f;
    }

    /**
     * High-temperature alarm accessors; they are separate from the current-temperature fields and
     * from mTemperatureMax.
     */
    public int getmLeftFrontHighTemperature() {
        return mLeftFrontHighTemperature;
    }

    public void setmLeftFrontHighTemperature(int t) {
        mLeftFrontHighTemperature = t;
    }

    public int getmLeftBackHighTemperature() {
        return mLeftBackHighTemperature;
    }

    public void setmLeftBackHighTemperature(int t) {
        mLeftBackHighTemperature = t;
    }

    public int getmRightFrontHighTemperature() {
        return mRightFrontHighTemperature;
    }

    public void setmRightFrontHighTemperature(int t) {
        mRightFrontHighTemperature = t;
    }

    public int getmRightBackntHighTemperature() {
        return mRightBackntHighTemperature;
    }

    public void setmRightBackntHighTemperature(int t) {
        mRightBackntHighTemperature = t;
    }

    /**
     * High-pressure alarm accessors; they are separate from current pressure and from the shared
     * pressure limits.
     */
    public int getmLeftFrontHighPressure() {
        return mLeftFrontHighPressure;
    }

    public void setmLeftFrontHighPressure(int p) {
        mLeftFrontHighPressure = p;
    }

    public int getmLeftBackHighPressure() {
        return mLeftBackHighPressure;
    }

    public void setmLeftBackHighPressure(int p) {
        mLeftBackHighPressure = p;
    }

    public int getmRightFrontHighPressure() {
        return mRightFrontHighPressure;
    }

    public void setmRightFrontHighPressure(int p) {
        mRightFrontHighPressure = p;
    }

    public int getmRightBackntHighPressure() {
        return mRightBackntHighPressure;
    }

    public void setmRightBackntHighPressure(int p) {
        mRightBackntHighPressure = p;
    }

    /**
     * Low-pressure alarm accessors for the four positional slots; the Five slot's low-pressure
     * accessors sit with the other Five accessors.
     */
    public int getmLeftFrontLowPressure() {
        return mLeftFrontLowPressure;
    }

    public void setmLeftFrontLowPressure(int p) {
        mLeftFrontLowPressure = p;
    }

    public int getmLeftBackLowPressure() {
        return mLeftBackLowPressure;
    }

    public void setmLeftBackLowPressure(int p) {
        mLeftBackLowPressure = p;
    }

    public int getmRightFrontLowPressure() {
        return mRightFrontLowPressure;
    }

    public void setmRightFrontLowPressure(int p) {
        mRightFrontLowPressure = p;
    }

    public int getmRightBackntLowPressure() {
        return mRightBackntLowPressure;
    }

    public void setmRightBackntLowPressure(int p) {
        mRightBackntLowPressure = p;
    }

    /**
     * getCREATOR and getCreator both return the same static field.
     */
    public static Creator<TmpsBean> getCREATOR() {
        return CREATOR;
    }

    public static void setCREATOR(Creator<TmpsBean> CREATOR) {
        // Both setter names assign the single static CREATOR field, so a call through either pair
        // changes what the other pair and any direct reader of CREATOR see, in every later call.
        TmpsBean.CREATOR = CREATOR;
    }

    public static Creator<TmpsBean> getCreator() {
        return CREATOR;
    }

    public static void setCreator(Creator<TmpsBean> creator) {
        // Passing null here leaves the CREATOR field itself null.
        CREATOR = creator;
    }

}

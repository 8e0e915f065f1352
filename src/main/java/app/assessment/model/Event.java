/*
 * Holds one assessment's text fields, lists, coordinates, creation date and flags as public
 * mutable state that callers read and write directly or through accessors. Most list getters, plus
 * getAssessmentCode and getOperator, repair a null field in place by storing a fresh empty value,
 * so later direct field reads see it too. getSubSample, getNameOfTargets and the other plain
 * getters return the field untouched. setCreateDateFromText turns day/month/year text into the
 * private creation date, which is otherwise set only through setCreateDate.
 */
package app.assessment.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serializable record for one assessment, a row of the Assessment table. List fields start empty, and most list getters turn a null
 * list back into an empty one.
 */
public class Event implements Serializable {

    public String title = "";

    public String numberOfAssess = "";

    public String daa = "";

    public String assessmentDate = "";

    public String treatments = "";

    /**
     * Zero until setId is called; nothing here generates it.
     */
    public long id;

    public String replications = "";

    public String targets = "";

    public List<String> subSample = new ArrayList<>();

    public String latitude = "";

    public String longitude = "";

    public String operator = "";

    public String assessmentCode = "";

    public List<String> nameOfTargets = new ArrayList<>();

    public List<String> listOfAssessmentGroup = new ArrayList<>();

    public List<String> listOfCrop = new ArrayList<>();

    public List<String> listOfTarget = new ArrayList<>();

    public List<String> listOfAssessmentType = new ArrayList<>();

    public List<String> listOfAssessmentUnit = new ArrayList<>();

    public List<String> partRated = new ArrayList<>();

    public List<String> listOfGrowthStageMaj = new ArrayList<>();

    public List<String> listOfGrowthStageMajPercent = new ArrayList<>();

    public List<String> listOfGrowthStageMax = new ArrayList<>();

    public List<String> listOfGrowthStageMaxPercent = new ArrayList<>();

    public List<String> listOfGrowthStageMin = new ArrayList<>();

    public List<String> listOfGrowthStageMinPercent = new ArrayList<>();

    /**
     * Transient, so Java serialization skips it and a deserialized object holds false.
     */
    public transient boolean checked = false;

    /**
     * Null until setCreateDate or setCreateDateFromText stores a value, so getCreateDate can
     * return null.
     */
    private Date createDate;

    public boolean disabled;

    public boolean locked;

    public Event() {
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setAssessmentDate(String assessmentDate) {
        this.assessmentDate = assessmentDate;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Like the other list setters, this stores the given reference itself, so later changes the
     * caller makes to that list show through here; a null passed in is replaced with a new empty
     * list on the next getter call.
     */
    public void setListOfAssessmentGroup(List<String> listOfAssessmentGroup) {
        this.listOfAssessmentGroup = listOfAssessmentGroup;
    }

    public void setListOfAssessmentType(List<String> listOfAssessmentType) {
        this.listOfAssessmentType = listOfAssessmentType;
    }

    public void setListOfAssessmentUnit(List<String> listOfAssessmentUnit) {
        this.listOfAssessmentUnit = listOfAssessmentUnit;
    }

    public void setListOfCrop(List<String> listOfCrop) {
        this.listOfCrop = listOfCrop;
    }

    public void setListOfGrowthStageMaj(List<String> listOfGrowthStageMaj) {
        this.listOfGrowthStageMaj = listOfGrowthStageMaj;
    }

    public void setListOfGrowthStageMajPercent(List<String> listOfGrowthStageMajPercent) {
        this.listOfGrowthStageMajPercent = listOfGrowthStageMajPercent;
    }

    public void setListOfGrowthStageMax(List<String> listOfGrowthStageMax) {
        this.listOfGrowthStageMax = listOfGrowthStageMax;
    }

    public void setListOfGrowthStageMaxPercent(List<String> listOfGrowthStageMaxPercent) {
        this.listOfGrowthStageMaxPercent = listOfGrowthStageMaxPercent;
    }

    public void setListOfGrowthStageMin(List<String> listOfGrowthStageMin) {
        this.listOfGrowthStageMin = listOfGrowthStageMin;
    }

    public void setListOfGrowthStageMinPercent(List<String> listOfGrowthStageMinPercent) {
        this.listOfGrowthStageMinPercent = listOfGrowthStageMinPercent;
    }

    public void setPartRated(List<String> partRated) {
        this.partRated = partRated;
    }

    public void setSubSample(List<String> subSample) {
        this.subSample = subSample;
    }

    public void setListOfTarget(List<String> listOfTarget) {
        this.listOfTarget = listOfTarget;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAssessmentCode() {
        // The assignment inside the conditional writes the empty string back to the field, so a
        // null code is repaired once and stays non-null.
        return assessmentCode == null ? assessmentCode = "" : assessmentCode;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getAssessmentDate() {
        return assessmentDate;
    }

    /**
     * Only latitude is tested: when it is null or empty the result is empty, otherwise longitude
     * is appended as is, for example latitude 45.1 and longitude 7.6 give 45.1,7.6.
     */
    public String getCoordinates() {
        return TextUtils.isEmpty(latitude) ? "" : latitude +","+longitude;
    }

    public long getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public List<String> getListOfAssessmentGroup() {
        // The field can be null after setListOfAssessmentGroup(null); a new list is then stored
        // and returned, so adding to the result updates this object.
        return listOfAssessmentGroup==null ? listOfAssessmentGroup = new ArrayList<>() : listOfAssessmentGroup;
    }

    public List<String> getListOfAssessmentType() {
        return listOfAssessmentType==null ? listOfAssessmentType = new ArrayList<>() : listOfAssessmentType;
    }

    public List<String> getListOfAssessmentUnit() {
        return listOfAssessmentUnit==null ? listOfAssessmentUnit = new ArrayList<>() : listOfAssessmentUnit;
    }

    public List<String> getListOfCrop() {
        return listOfCrop==null ? listOfCrop = new ArrayList<>() : listOfCrop;
    }

    public List<String> getListOfGrowthStageMaj() {
        return listOfGrowthStageMaj==null ? listOfGrowthStageMaj = new ArrayList<>() : listOfGrowthStageMaj;
    }

    public List<String> getListOfGrowthStageMajPercent() {
        return listOfGrowthStageMajPercent==null ? listOfGrowthStageMajPercent = new ArrayList<>() : listOfGrowthStageMajPercent;
    }

    public List<String> getListOfGrowthStageMax() {
        return listOfGrowthStageMax==null ? listOfGrowthStageMax = new ArrayList<>() : listOfGrowthStageMax;
    }

    public List<String> getListOfGrowthStageMaxPercent() {
        return listOfGrowthStageMaxPercent==null ? listOfGrowthStageMaxPercent = new ArrayList<>() : listOfGrowthStageMaxPercent;
    }

    public List<String> getListOfGrowthStageMin() {
        return listOfGrowthStageMin==null ? listOfGrowthStageMin = new ArrayList<>() : listOfGrowthStageMin;
    }

    public List<String> getListOfGrowthStageMinPercent() {
        return listOfGrowthStageMinPercent==null ? listOfGrowthStageMinPercent = new ArrayList<>() : listOfGrowthStageMinPercent;
    }

    public List<String> getPartRated() {
        return partRated==null ? partRated = new ArrayList<>() : partRated;
    }

    /**
     * Returns the field without a null check, unlike most list getters, so a null set through
     * setSubSample reaches the caller.
     */
    public List<String> getSubSample() {
        return subSample;
    }

    public List<String> getListOfTarget() {
        return listOfTarget==null ? listOfTarget = new ArrayList<>() : listOfTarget;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Also unguarded; nameOfTargets has no setter here, so it is null only if a caller assigns
     * null to the field directly.
     */
    public List<String> getNameOfTargets() {
        return nameOfTargets;
    }

    public String getOperator() {
        // Same repair as getAssessmentCode: a null operator becomes, and stays, the empty string.
        return operator == null ? operator = "" : operator;
    }

    public String getTargets() {
        return targets;
    }

    public void setAssessmentCode(String assessmentCode) {
        this.assessmentCode = assessmentCode;
    }

    public void setCreateDateFromText(String dateText) {
        // Uses the default locale and time zone with lenient parsing, so an out-of-range day such
        // as 31 in month 02 rolls into the next month instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date parsedDate = sdf.parse(dateText);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);

            // A fresh Calendar starts at the current moment, and set(year, month, day) replaces
            // only those three fields, so the stored date keeps the current time of day rather
            // than midnight; the month is zero-based on both sides and passes through unchanged.
            Calendar c = Calendar.getInstance();
            c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            this.createDate = c.getTime();
        } catch (ParseException e) {
            // On unparseable text the error is only printed, and createDate keeps its previous
            // value, possibly null.
            e.printStackTrace();
        }
    }
}
